/*
 * Keeps the trending GIF feed as a singleton list that pages older items from OhMyGifApi into the
 * cache directory. getInstance rebuilds the list when the gap since the previous call exceeds the
 * expiry and the device is online. loadMore appends one window of items, preloads around the
 * cursor and broadcasts that more images are available.
 */
package com.zalvarex.ohmygif;

import com.ralledor.ohmygif.App;
import com.zalvarex.network.NetworkUtils;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.storage.MediaCache;
import com.zalvarex.ohmygif.storage.OhMyGifApi;
import com.zalvarex.ohmygif.storage.AppSettings;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public class TrendingList extends GifList {

    private static TrendingList instance;

    private static long lastLoadTime = 0;

    //max time before forcing a refresh (3 hours)
    public static final long EXPIRATION_TIME = (60 * 60 * 1000) * 3;

    public static synchronized TrendingList getInstance() {
        boolean refreshed = false;

        long newTime = new Date().getTime();

        // lastLoadTime is reset on every call, so expiry measures time since the last access:
        // calls at 0 h, 2 h and 4 h never refresh, while a call 3 h and one minute after the last
        // does. The first call only builds the list because lastLoadTime is 0.
        if (lastLoadTime != 0 && lastLoadTime + EXPIRATION_TIME < newTime && NetworkUtils.isOnline(App.getAppContext())){
            refreshed = true;
        }

        //reset last load time
        lastLoadTime = newTime;

        if (TrendingList.instance == null || refreshed) {
            TrendingList.instance = new TrendingList();
        }

        return TrendingList.instance;
    }

    TrendingList() {
        loadMore(null);
    }

    public void reset() {
        TrendingList.instance = null;
        getInstance();
    }

    @Override
    public void loadMore(final CountDownLatch caller) {
        // Set before the fetch is handed off so next and isAtEnd see a load in progress at once.
        loading = true;
        TaskExecutor.executeShort(new Runnable() {
            @Override
            public void run() {
                Vector<GifItem> list = OhMyGifApi.fetchGifs(getLastDate(), windowSize, false, false, AppSettings.getInstance().isOnlyNew(), false);
                items.addAll(list);
                preloadAround(0, preloadCount, 0);
                loading = false;
                notifyMoreImages();

                if (caller != null) {
                    caller.countDown();
                }
            }
        });
    }

    @Override
    public void setActive(boolean active) {
        if (active) {
            if (items.size() == 0 && !loading) {
                loadMore(null);
            }
            preloadAround(0, preloadCount, 0);
        } else {
            reloadAll();
        }
        this.active = active;
    }

    @Override
    protected String getDirectory() {
        return MediaCache.getCacheDir();
    }

    @Override
    public int getPreloadRadius() {
        return 3;
    }

    public void refresh() {
        CountDownLatch latch = new CountDownLatch(1);
        AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().syncGifs(latch);

        try {
            // Blocks the calling thread until the account sync counts the latch down, then drops
            // the list and loads from the start.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        clear();
        loadMore(null);
    }
}
