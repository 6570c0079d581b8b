/*
 * Holds the shared load flow for network-specific ad providers. start sets awaitingLoad and arms a
 * 7 second timeout on a main-thread Handler, then calls the subclass load. The subclass reports
 * back through notifyLoaded, notifyFailed or notifyClicked. Each of these cancels the timeout and
 * delivers the event to the listener on the main thread, inline if already there, otherwise
 * posted. If no result arrives in time, the timeout reports TIMED_OUT.
 */
package com.zalvarex.ads.rotation.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zalvarex.placement.model.StandardAdPlacement;
import com.zalvarex.common.device.DeviceId;

/**
 * An Ad Unit Provider by some ad network
 * <p/>
 */
public abstract class BaseAdProvider<E extends StandardAdPlacement> implements AdProvider {

    /**
     * One Handler is shared by all providers. Removal works by this instance's timeoutRunnable, so
     * one provider never cancels another's timeout.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final E adUnit;
    private AdEventListener listener;
    /**
     * True from start until the first notify call or timeout.
     */
    private boolean awaitingLoad;
    /**
     * Read by subclasses through isTestMode when they load.
     */
    private boolean testMode;

    public BaseAdProvider(E adUnit) {
        this.adUnit = adUnit;
    }


    @Override
    public E getAdUnit() {
        return adUnit;
    }

    @Override
    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        // Default empty impl
    }

    @Override
    public void onPause() {
        // Default empty impl
    }

    @Override
    public void onStart() {
        // Default empty impl
    }

    @Override
    public void onStop() {
        // Default empty impl
    }

    @Override
    public void onRestart() {
        // Default empty impl
    }

    @Override
    public void onDestroy() {
        // Removes a pending timeout so it cannot report after destruction. Subclasses call super
        // first.
        mainHandler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public final void start(Activity context) {
        // The timeout is armed before load. A result reported synchronously inside load therefore
        // clears the flag and the timer, and is not followed by a late TIMED_OUT.
        awaitingLoad = true;
        startTimeout();
        load(context);
    }

    private void startTimeout() {
        // Removing first keeps at most one pending timeout when start is called again.
        mainHandler.removeCallbacks(timeoutRunnable);
        mainHandler.postDelayed(timeoutRunnable, DEFAULT_TIMEOUT);
    }

    private void onTimeout() {
        // A result that arrived first has cleared the flag, so a late timeout reports nothing.
        if (awaitingLoad) {
            notifyFailed(AdErrorCode.TIMED_OUT);
        }
    }

    protected abstract void load(Activity context);

    protected void notifyLoaded() {
        cancelTimeout();
        final Runnable op = new Runnable() {
            @Override
            public void run() {
                // The listener is read when the op runs, so a posted op uses whatever listener is
                // set at that moment.
                AdEventListener listener = BaseAdProvider.this.listener;
                if (listener != null) {
                    listener.onAdLoaded(getAdUnit());
                }
            }
        };
        // Listeners always receive events on the main thread.
        if (isMainThread()) {
            op.run();
        } else {
            mainHandler.post(op);
        }
    }

    private void cancelTimeout() {
        awaitingLoad = false;
        mainHandler.removeCallbacks(timeoutRunnable);
    }

    protected void notifyFailed(final AdErrorCode error) {
        cancelTimeout();

        final Runnable op = new Runnable() {
            @Override
            public void run() {
                AdEventListener listener = BaseAdProvider.this.listener;
                if (listener != null) {
                    listener.onAdFailed(getAdUnit(), error);
                }
            }
        };
        if (isMainThread()) {
            op.run();
        } else {
            mainHandler.post(op);
        }
    }

    protected void notifyClicked() {
        // A click also clears awaitingLoad, so a click before the load result stops a TIMED_OUT
        // report.
        cancelTimeout();

        final Runnable op = new Runnable() {
            @Override
            public void run() {
                AdEventListener listener = BaseAdProvider.this.listener;
                if (listener != null) {
                    listener.onAdClicked(getAdUnit());
                }
            }
        };
        if (isMainThread()) {
            op.run();
        } else {
            mainHandler.post(op);
        }
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }


    protected static int getScreenWidthDp(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // For example, densityDpi 480 divided by DENSITY_DEFAULT 160 gives a density of 3.0.
        float density = outMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        // Continuing the example, 1080 pixels divided by 3.0 gives 360 dp. Fractions are
        // truncated.
        return (int) (outMetrics.widthPixels / density);
    }

    protected static boolean isTablet(Context context) {
        return DeviceId.isTablet(context);
    }

    @Override
    public boolean supportsRefresh() {
        return true;
    }

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Milliseconds that a load may take before it is reported as TIMED_OUT.
     */
    private static final long DEFAULT_TIMEOUT = 7000; // 7 seconds
}
