/*
 * Keeps the user's favorite GIFs as a singleton list backed by LocalDatabase and the favorites
 * media directory. Adds and removals update the in-memory list at once and write to the database
 * on a low-priority background thread. reload replaces the list with the result of an account sync
 * and persists it. Paging is a no-op because all favorites are loaded up front.
 */
package com.zalvarex.ohmygif;

import android.os.Process;

import com.ralledor.ohmygif.App;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.storage.LocalDatabase;
import com.zalvarex.ohmygif.storage.MediaCache;
import com.zalvarex.ohmygif.storage.OhMyGifApi;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public class FavoritesList extends GifList {

    private static FavoritesList instance;

    public static synchronized FavoritesList getInstance() {
        if (instance == null) {
            instance = new FavoritesList();
            // The broadcast is sent only when the singleton is first created, so listeners learn
            // that favorites are available.
            notifyMoreImages();
        }
        return instance;
    }

    FavoritesList() {
        this.items = LocalDatabase.getInstance().getFavorites();
        preloadAll(false, 0, 2);
    }

    @Override public boolean removeItem(final GifItem item) {
        // Removing the current item steps the cursor back one; at index 0 it becomes -1, which
        // getCurrent later clamps to 0.
        if (item.equals(getCurrent())) {
            index = index - 1;
        }

        boolean removed = super.removeItem(item);
        item.setFavorited(false);

        if (removed) {
            Thread thread = new Thread() {
                public void run() {
                    LocalDatabase.getInstance().removeFavorite(item.getImageId(), true);
                }
            };

            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
        return removed;
    }

    @Override
    public void loadMore(CountDownLatch caller) {
    }

    @Override
    public void setActive(boolean active) {
        if (!active) {
            reloadAll();
        }
        this.active = active;
    }

    public void persist() {
        // Clear then replace, so the stored favorites end up matching the in-memory list exactly,
        // in its order.
        LocalDatabase.getInstance().clearFavorites(false);
        LocalDatabase.getInstance().replaceFavorites(items, false);
    }

    public void reload(boolean remote) {
        Vector<GifItem> items = OhMyGifApi.syncFavorites(AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().getUserId(), AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().getUserPassword(), remote);
        // A null sync result leaves the list, cursor and database untouched.
        if (items != null) {
            for (GifItem item : items) {
                item.setFavorited(true);
            }
            this.items = items;
            index = 0;
            persist();
            preloadAll(false, 0, 2);
        }
    }

    @Override
    protected String getDirectory() {
        return MediaCache.getFavoritesDir();
    }

    /**
     * Will return false if the item is currently a favorite
     */
    public boolean addFavorite(final GifItem item) {
        // Duplicates are detected by image id, not by equals, while holding the list lock.
        synchronized (this.items) {
            for (GifItem alreadyFavorited : this.items) {
                if (item.getImageId() == alreadyFavorited.getImageId()) {
                    return false;
                }
            }
        }

        Thread thread = new Thread() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                LocalDatabase.getInstance().addFavorite(item, true);
                MediaCache.startDownload(item, MediaCache.getFavoritesDir(), null, 2, 1);
                onItemAdded(item, MediaCache.getFavoritesDir());
            }
        };

        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();

        // The item is marked and placed at the front right away, while the database write and
        // download run later on the background thread.
        item.setFavorited(true);
        items.add(0, item);
        return true;
    }

    @Override
    protected void onItemAdded(GifItem item, String dir) {
        MediaCache.prefetchToDir(item, getDirectory());
    }

    @Override
    public int getPreloadRadius() {
        return 3;
    }

    public void clearFavorites() {
        synchronized (items) {
            for (GifItem item : items) {
                item.setFavorited(false);
            }
        }
        // The database clear runs on the calling thread, after the items are unmarked and the
        // in-memory list is emptied.
        items.clear();
        LocalDatabase.getInstance().clearFavorites(true);
    }
}
