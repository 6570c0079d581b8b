/*
 * Holds the top-ranked GIFs for three periods, Week, Month and Ever, each in its own vector, and
 * items points at the vector of the selected period. Creating the singleton starts one background
 * fetch per period for ranks 1 to 11. setPeriod switches items to another vector, clears it and
 * refills it on the calling thread. loadMore and setActive page further ranks in asynchronously
 * through TaskExecutor, with files cached in MediaCache's cache directory.
 */
package com.zalvarex.ohmygif;

import com.ralledor.ohmygif.App;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.storage.MediaCache;
import com.zalvarex.ohmygif.storage.OhMyGifApi;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public class RankedGifList extends GifList
{
    Vector<GifItem> weekItems = new Vector<GifItem>();
    Vector<GifItem> monthItems = new Vector<GifItem>();
    Vector<GifItem> everItems = new Vector<GifItem>();
    private String period = "Week";
    private static RankedGifList instance;

    public static synchronized RankedGifList getInstance()
    {
        if (instance == null)
        {
            instance = new RankedGifList();
        }
        return instance;
    }

    RankedGifList()
    {
        // Each call starts its own thread, so the three vectors fill in any order after the
        // constructor returns; items starts on the still-empty week vector.
        loadPeriod("Week", null);
        loadPeriod("Month", null);
        loadPeriod("Ever", null);
        items = weekItems;
    }

    public void resetInstance()
    {
        // Callers that kept the old instance keep using it; the new one fetches all three periods
        // again.
        instance = null;
        getInstance();
    }

    private void loadPeriod(final String periodName, final CountDownLatch latch)
    {
       Thread t = new Thread()
        {
            @Override
            public void run()
           {
               final Long noId = SessionData.DEFAULT_ID;
               // Sends DEFAULT_ID when logged out and asks for ranks 1 to 11.
               Vector<GifItem> goodResults = OhMyGifApi.fetchTopGifs
                                        (AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().isLoggedIn()
                                            ? AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().getUserId()
                                            : noId
                                        , periodName, 1, 1 + 10);
                // A null or empty result leaves the period's earlier contents in place.
                if (goodResults != null && goodResults.size() > 0)
                {
                    if (periodName.equals("Ever")){
                        everItems.clear();
                        everItems.addAll(goodResults);
                    }
                    else if (periodName.equals("Month")){
                        monthItems.clear();
                        monthItems.addAll(goodResults);
                    }
                    else{
                        weekItems.clear();
                        weekItems.addAll(goodResults);
                    }
                }
                // The latch is counted down and listeners are notified even when the fetch
                // returned nothing.
                if (latch != null)
                {
                    latch.countDown();
                }
               notifyMoreImages();
           }
        };
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String per)
    {
        // Choosing the current period does nothing; any name other than Ever or Month selects
        // Week. Example: "Day" stores "Week".
        if (!per.equals(period))
        {
            index = 0;
            reloadAll();
            if (per.equals("Ever"))
            {
                period = per;
                items = everItems;
            }
            else if (per.equals("Month"))
            {
                period = per;
                items = monthItems;
            }
            else
            {
                period = "Week";
                items = weekItems;
            }
            // The chosen vector is emptied and refilled synchronously, so the fetch runs on the
            // calling thread.
            items.clear();
            appendItems(false);
        }
    }

    public int getPeriodCode()
    {
        // Maps Ever to 4, Month to 3 and everything else to 2.
        return period.equals("Ever") ? 4 : (period.equals("Month") ? 3 : 2);
    }

    @Override
    protected String getDirectory()
    {
        return MediaCache.getCacheDir();
    }

    @Override
    public void loadMore(CountDownLatch latch)
    {
        appendItems(true);
    }

    public void appendItems(boolean async)
    {
        Runnable appendWorker = new Runnable()
        {
            @Override
            public void run()
            {
                // loading is set for the whole fetch and preload.
                loading = true;
                final Long noId = SessionData.DEFAULT_ID;
                items.addAll(
                        OhMyGifApi.fetchTopGifs(
                                AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().isLoggedIn() ?
                                        AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().getUserId()
                                        : noId, period, items.size() + 1, items.size() + 1 + windowSize));
                preloadAround( 0, preloadCount, 0);
                notifyMoreImages();
                loading = false;
            }
        };
        if (async)
        {
            TaskExecutor.executeShort(appendWorker);
        }
        else
        {
            appendWorker.run();
        }
    }

    @Override
    public void setActive(boolean active)
    {
        // Acts only on a change of state; an empty list on activation triggers an asynchronous
        // loadMore.
        if (active && !this.active)
        {
            if (items.size() == 0)
            {
                loadMore(null);
            }
            preloadAround( 0, preloadCount, 0);
        }
        else if (!active && this.active)
        {
            reloadAll();
        }
        this.active = active;
    }

    @Override
    public int getPreloadRadius()
    {
        return 3;
    }

    public Vector<GifItem> getAllItems()
    {
        // Concatenates week, month and ever in that order, keeping a GIF that ranks in several
        // periods once per period.
        Vector<GifItem> allItems = new Vector<>(weekItems.size() + monthItems.size() + everItems.size());
        allItems.addAll(weekItems);
        allItems.addAll(monthItems);
        allItems.addAll(everItems);
        return allItems;
    }
}
