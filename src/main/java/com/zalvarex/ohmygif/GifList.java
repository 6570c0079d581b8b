/*
 * Base for a navigable list of GIF items with a cursor and background media preloading. Subclasses
 * supply the storage directory, the preload pool size, paging through loadMore and activation
 * behaviour. The base moves the cursor, preloads a window of items around it on low-priority
 * threads and asks for more items as the cursor nears the end. The items vector is shared with
 * loader threads, so multi-step reads and iteration lock on it.
 */
package com.zalvarex.ohmygif;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.ralledor.ohmygif.App;
import com.zalvarex.ohmygif.storage.MediaCache;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class GifList {

    /**
     * Page size for loading; next asks for more once the cursor comes within half a window of the
     * end.
     */
    protected int windowSize = 10;

    protected Vector<GifItem> items;

    protected int index;

    protected boolean active;

    public static int preloadCount = 2; // number of items preloaded after the current index

    /**
     * Set by subclasses while a page is being fetched; it holds off extra loadMore calls from next
     * and keeps isAtEnd false.
     */
    protected boolean loading;

    public GifList() {
        items = new Vector<GifItem>();
        index = 0;
        active = false;
        loading = false;
    }

    protected abstract String getDirectory();

    public int getIndex() {
        return index;
    }

    public Vector<GifItem> getItems() {
        return items;
    }

    public void clear() {
        synchronized (items) {
            items.clear();
        }
        index = 0;
    }

    public abstract void loadMore(final CountDownLatch caller);

    public boolean isAtEnd() {
        // While a load is running the list is not treated as ended, unless it is empty.
        return items.size() == 0 || (!loading && index >= items.size() - 1);
    }

    public boolean isAtStart() {
        return items.size() == 0 || index <= 0;
    }

    public void selectById(long id) {
        // The cursor falls back to 0 when no item has the id.
        index = 0;
        synchronized (items) {
            for (GifItem item : items) {
                if (item.getImageId() == id) {
                    index = items.indexOf(item);
                    break;
                }
            }
        }
        preloadAround(0,preloadCount,0);
        notifyMoreImages();
    }

    public void previous() {
        index--;

        if (index < 0) {
            index = 0;
        }

        preloadAround(0,preloadCount,0);
    }

    public void next() {
        dump(0);
        if (index < items.size() - 1) {
            index++;
            preloadAround(0,preloadCount,0);
        }

        // Example: 10 items, index 6, window 10 gives 6 + 5 = 11 > 10, so the next page is
        // requested unless one is already loading.
        if ((index + windowSize/2) > items.size() && !loading) {
            loadMore(null);
        }
    }

    public boolean removeItem(GifItem item){
        return items.remove(item);
    }

    public GifItem getCurrent() {
        GifItem ret = null;
        if (items.size() == 0) {
            ret = null;
        } else {
            // The cursor is clamped into range first, since removals can leave it at -1 or past
            // the end.
            if (index < 0) {
                index = 0;
            } else if (index >= items.size()) {
                index = items.size() - 1;
            }

            ret = items.get(index);

            // A missing download is started in the background; the item is returned at once either
            // way.
            if (!ret.isDownloaded()) {
                Thread thread = new Thread(new PreloadTask(ret,null));
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            }
        }

        return ret;
    }

    public int size() {
        return items.size();
    }

    public long getLastDate() {
        // An empty list gives a fixed fallback timestamp in place of the last item's.
        return items != null && items.size() > 0 ? items.get(items.size() - 1).getTimestamp()
                : 1988150400L;
    }

    protected static void notifyMoreImages() {
        Context context = App.getAppContext();
        context.sendBroadcast(new Intent("com.zalvarex.ohmygif.moreimagesavailable"));
    }

    public boolean isLoading() {
        return loading;
    }

    public abstract void setActive(boolean active);

    @SuppressWarnings("unused")
    public void dump(int mode) {
        StringBuilder d = new StringBuilder();
        d.append("####  " + this.getClass().getSimpleName() + "  ####\n");
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                if (i != 0 && i % 20 == 0) d.append("\n");
                d.append(items.get(i).getImageId() + ", ");
            }
        }
    }

    public void reloadAll() {
        preloadAround(-1, 0, 0);
    }

    public void updateItems(Vector<GifItem> pItems) {
        // Items already in this list have their votes and positives copied over and are removed
        // from pItems, so the caller's vector is left holding only new items; matching uses
        // GifItem.equals.
        Iterator<GifItem> iterator = pItems.iterator();
        synchronized (items) {
            while (iterator.hasNext()) {
                GifItem aItem = iterator.next();
                int ix = items.indexOf(aItem);
                if (ix != -1) {
                    iterator.remove();
                    items.get(ix).setVotes(aItem.getVotes());
                    items.get(ix).setPositives(aItem.getPositives());
                }
            }
        }
    }

    public void syncWithFiles() {
        File dir = new File(getDirectory());
        String[] files = dir.list();
        if (files != null) {
            // Sorted so binarySearch can test each item's local path against the directory
            // listing; matching items are marked hidden.
            Arrays.sort(files);
            synchronized (items) {
                for (GifItem item : items) {
                    int i = Arrays.binarySearch(files, item.getLocalPath(true));

                    // negative = not found
                    if (i >= 0) {
                        item.setHidden(true);
                    }
                }
            }
        }
    }

    public int countNew() {
        int ret = 0;
        if (items != null) {
            synchronized (items) {
                for (GifItem item : items) {
                    if (item != null) {
                        // Counts items that are marked hidden but not yet visited.
                        if (!item.getVisited() && item.getHidden())
                            ret++;
                    }
                }
            }
        }
        return ret;
    }

    public int countChecked() {
        int ret = 0;
        if (items != null) {
            synchronized (items) {
                for (GifItem item : items) {
                    if (item.getHidden())
                        ret++;
                }
            }
        }
        return ret;
    }

    @SuppressWarnings("unused")
    public int countUnviewed() {
        int ret = 0;
        if (items != null) {
            synchronized (items) {
                for (GifItem item : items) {
                    if (!item.getVisited())
                        ret++;
                }
            }
        }
        return ret;
    }

    protected void preloadAround(int before, int after, long timeoutSeconds) {
        // The latch counts every item: items outside the window count down at once and items
        // inside count down when their download finishes. Example: index 3, before 0, after 2
        // starts downloads for items 3 to 5. A timeout of 0 makes await return without waiting.
        CountDownLatch latch = new CountDownLatch(items.size());
        MediaCache.setPoolSize(getPreloadRadius());
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                if (i >= (index - before) && i <= index + after) {
                    GifItem item = items.get(i);
                    Thread thread = new Thread(new PreloadTask(item, latch));
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                } else {
                    latch.countDown();
                }
            }
        }
        try {
            latch.await(timeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public abstract int getPreloadRadius();

    public void preloadAll(boolean wait, int timeoutSeconds, int priority) {
        CountDownLatch latch = null;
        if (wait) {
            // Sized to the item count so await can wait for one count per item.
            latch = new CountDownLatch(items.size());
        }
        synchronized (items) {
            for (GifItem item : items) {
                MediaCache.startDownload(item, getDirectory(), latch, priority, 1);
                onItemAdded(item, getDirectory());
            }
        }
        if (wait && latch != null) {
            try {
                latch.await(timeoutSeconds, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    protected void onItemAdded(GifItem item, String dir) {
        // no-op
    }

    private class PreloadTask implements Runnable {
        GifItem item;
        CountDownLatch latch;

        PreloadTask(GifItem item, CountDownLatch latch) {
            this.item = item;
            this.latch = latch;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // A null item skips the countdown, so a latch waiting on it only returns at its
            // timeout.
            if (item != null) {
                item.download(getDirectory());
                if (latch != null) {
                    latch.countDown();
                }
            }
        }
    }

}
