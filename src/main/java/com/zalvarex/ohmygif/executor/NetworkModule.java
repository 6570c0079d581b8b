/*
 * Builds the app's HTTP setup: one process-wide OkHttpClient with a 4 MiB disk cache, created on
 * first use, and a new HttpClient wrapper per call that adds JSON handling, a connectivity check
 * and default request parameters. The ExecutorBridge is created once with the class and returned
 * to every caller of getExecutorBridge.
 */
package com.zalvarex.ohmygif.executor;

import android.content.Context;

import com.zalvarex.network.ConnectivityChecker;
import com.zalvarex.common.callback.Callback;
import com.zalvarex.common.device.DeviceId;
import com.zalvarex.common.executor.MainThreadExecutor;
import com.zalvarex.common.http.HttpClient;
import com.zalvarex.common.http.JsonResponseHandler;
import com.zalvarex.common.http.NetworkChecker;
import com.zalvarex.common.http.OkHttpClientImpl;
import com.zalvarex.executor.PrimaryExecutor;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;

public class NetworkModule {

    private final static MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();
    private final static ExecutorBridge bridge = new ExecutorBridge();
    /**
     * Volatile so that the unlocked first null check in getHttpClient sees a fully built client
     * published by another thread.
     */
    private static volatile OkHttpClient httpClient;

    public static OkHttpClient getHttpClient(Context appContext) {
        // Double-checked locking: the outer check skips the lock once the client exists, and the
        // inner one stops two threads that both saw null from building two clients.
        if (httpClient == null) {
            synchronized (NetworkModule.class) {
                if (httpClient == null) {
                    OkHttpClient client = new OkHttpClient();

                    Cache cacheObject = createHttpCache(appContext);
                    if (cacheObject != null) {
                        client.setCache(cacheObject);
                    }
                    // Assigned only after the cache is attached, so no thread can obtain a client
                    // that is still being configured.
                    httpClient = client;

                }
            }
        }

        return httpClient;
    }

    private static Cache createHttpCache(Context context) {
        File directory = new File(context.getCacheDir(), "httpCache");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // 4 × 1024 × 1024 = 4,194,304 bytes, kept in the httpCache folder of the context's cache
        // directory.
        return new Cache(directory, 1024 * 1024 * 4);
    }

    public static PrimaryExecutor getExecutorBridge() {
        return bridge;
    }

    /**
     * Each call builds a new HttpClient, but all of them share the single OkHttpClient and its
     * cache.
     */
    public static HttpClient getDownloader(Context context) {
        return createDownloader(context);
    }

    private static HttpClient createDownloader(Context context) {
        // The network checker captures the application context rather than the passed one, so the
        // returned client does not keep an activity alive.
        final Context appContext = context.getApplicationContext();
        final HttpClient client = new OkHttpClientImpl(
                getHttpClient(context),
                new JsonResponseHandler(),
                new Callback() {
                    @Override public void accept(Object result) {
                    }
                },
                new NetworkChecker() {
                    @Override public boolean isAvailable() {
                        return new ConnectivityChecker(appContext).isConnected();
                    }
                });

        client.setDebug(false);
        client.setDefaultParam("device_id", DeviceId.getHashedDeviceId(context));
        client.setDefaultParam("OS", "1");

        return client;
    }





}
