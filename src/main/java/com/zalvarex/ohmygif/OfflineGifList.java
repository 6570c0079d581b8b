/*
 * Keeps a single list of GIFs saved for offline viewing, read from LocalDatabase at creation and
 * stored under MediaCache's default directory. reloadItems fetches new GIFs, fills the list up to
 * the size set in AppSettings, swaps visited entries for fresh ones and saves them. It then
 * schedules preloadAll on the short pool, which waits for every download before clearing the
 * refreshing flag. Every change to the refreshing state sends the update-offline broadcast so that
 * listeners can redraw, and all changes to the items run synchronized on the items vector.
 */
package com.zalvarex.ohmygif;

import android.content.Intent;
import android.os.Process;

import com.ralledor.ohmygif.App;
import com.zalvarex.ohmygif.storage.LocalDatabase;
import com.zalvarex.ohmygif.storage.MediaCache;
import com.zalvarex.ohmygif.storage.OhMyGifApi;
import com.zalvarex.ohmygif.storage.AppSettings;

import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class OfflineGifList extends GifList
{
    private boolean refreshing = false;
    private static OfflineGifList instance;

    public static synchronized OfflineGifList getInstance()
    {
        // After the first instance is built, notifyMoreImages tells listeners that items loaded
        // from the database are ready.
        if (instance == null)
        {
            instance = new OfflineGifList();
            notifyMoreImages();
        }
        return instance;
    }

    OfflineGifList()
    {
        items = LocalDatabase.getInstance().getOfflineImages();
        // The file check runs on a minimum-priority thread, so the constructor returns with the
        // database items before the files are checked.
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                syncWithFiles();
            }
        };
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    @Override
    public void clear()
    {
        super.clear();
        // The broadcast goes out before the database and orphaned files are cleared, and
        // setRefreshing then sends it again.
        App.getAppContext().sendBroadcast(new Intent("com.zalvarex.ohmygif.updateoffline"));
        LocalDatabase.getInstance().clearOffline();
        MediaCache.cleanOrphans();
        setRefreshing(false);
    }

    public void refreshOffline()
    {
        // Clearing before saving makes the database hold exactly the current items, not a merge of
        // old and new.
        LocalDatabase.getInstance().clearOffline();
        LocalDatabase.getInstance().saveImages(items, true, false);
    }

    @Override
    protected String getDirectory()
    {
        return MediaCache.getDefaultDir();
    }

    @Override
    public void loadMore(CountDownLatch latch) {
    }

    @Override
    public void setActive(boolean active)
    {
        // Activating preloads the first preloadCount items; deactivating hands them to reloadAll.
        if (active)
        {
            preloadAround( 0, preloadCount, 0);
        }
        else
        {
            reloadAll();
        }
        this.active = active;
    }

    public boolean isActive()
    {
        return active;
    }

    public void reloadItems()
    {
        setRefreshing(true);
        // Sets refreshing first, so isLoading is true for the whole fetch and download; preloadAll
        // clears it later.
        int targetCount = AppSettings.getInstance().getOfflineSize();
        Vector<GifItem> goodResults = OhMyGifApi.fetchGifs(TrendingList.getInstance().getLastDate(), targetCount, true, false, true, false);
        synchronized (items)
        {
            Iterator<GifItem> iter = goodResults.iterator();
            items.ensureCapacity(targetCount);
            // Stops appending at targetCount. Example: target 10, 7 stored (3 visited) and 8
            // fetched: 3 are appended, and the 5 left over replace the 3 visited items below.
            while (iter.hasNext() && items.size() < targetCount)
            {
                items.add(iter.next());
            }

            //Replace visited items with the remaining results
            Iterator<GifItem> itemIter = items.iterator();
            while (itemIter.hasNext() && iter.hasNext())
            {
                GifItem item = itemIter.next();
                if (item.getVisited())
                {
                    // indexOf returns the first equal element, so the replacement lands where that
                    // first match sits.
                    int i = items.indexOf(item);
                    items.setElementAt(iter.next(), i);
                }
            }
            // Resets the position to -1 because the contents under the old index have changed.
            index = -1;
            saveItems();
            if (isActive())
            {
                preloadAround( 0, preloadCount, 0);
                notifyMoreImages();
            }
        }

        TaskExecutor.executeShort(
                new Runnable() {
                    @Override
                    public void run() {
                        // Passes wait true with timeout -1, so this pool task blocks until every
                        // download counts down and then clears refreshing.
                        preloadAll(true, -1, 2);
                    }
                }
        );
    }

    @Override
    public void preloadAll(boolean wait, int timeout, int priority)
    {
        // One count per item; with an empty list the count is zero and await returns at once.
        CountDownLatch downloadLatch = wait ? new CountDownLatch(items.size()) : null;
        GifItem item;
        synchronized (items)
        {
            for (Iterator<GifItem> i = items.iterator(); i.hasNext();)
            {
                item = i.next();
                MediaCache.startDownload(item, getDirectory(), downloadLatch, priority, 2);
                onItemAdded(item, getDirectory());
            }
        }

        if (downloadLatch != null)
        {
            try
            {
                // A negative timeout waits with no limit; otherwise the wait gives up after
                // timeout seconds.
                if (timeout >= 0)
                {
                    downloadLatch.await(timeout, TimeUnit.SECONDS);
                }
                else
                {
                    downloadLatch.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            finally
            {
                // Refreshing is cleared only when the call waited, whether the wait ended by
                // count, timeout or interrupt.
                setRefreshing(false);
            }
        }
    }

    public void saveItems()
    {
        LocalDatabase.getInstance().clearOffline();
        LocalDatabase.getInstance().saveImages(items, true, false);
        // Runs after the save so the cache cleanup sees the new item set.
        MediaCache.cleanOrphans();
    }

    @Override
    public int getPreloadRadius()
    {
        return 3;
    }

    @Override
    public boolean isLoading()
    {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing)
    {
        this.refreshing = refreshing;
        App.getAppContext().sendBroadcast(new Intent("com.zalvarex.ohmygif.updateoffline"));
    }

    /**
     * Removes visited items from the front until the size reaches targetSize; unvisited items are
     * never removed, so the list can stay above the target. Example: 12 items, target 10, removes
     * the first two visited ones.
     */
    public void trimItems(int targetSize)
    {
        synchronized (items)
        {
            int toRemove = items.size() - targetSize;
            Iterator<GifItem> iter = items.iterator();
            while (iter.hasNext() && toRemove>0)
            {
                GifItem item = iter.next();
                if (item.getVisited()) {
                    iter.remove();
                    toRemove = toRemove - 1;
                }
            }
        }
    }
}
