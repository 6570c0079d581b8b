/*
 * Shows the offline GIF store as a gallery, reusing GalleryUI and replacing its title with a
 * position counter. Between onResume and onPause a receiver listens for three offline-related
 * broadcasts and recomputes that counter. The counter is also recomputed whenever an image is
 * bound. Each resume starts a background task that sets the filter manager to this screen's sort
 * mode and then runs an ImageRefresher on the UI thread. Voting and skip reports are turned off,
 * and the options menu offers a way into the offline manager.
 */
package com.ralledor.ohmygif.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.MenuItem;

import com.zalvarex.ohmygif.GifFilterManager;
import com.zalvarex.ohmygif.GifItem;
import com.zalvarex.ohmygif.OfflineGifList;
import com.zalvarex.ohmygif.ui.DefaultOptionsMenu;
import com.zalvarex.ohmygif.ui.OfflineOptionsMenu;
import com.zalvarex.ohmygiffree.R;

public class OfflineGalleryUI extends GalleryUI implements OfflineOptionsMenu.OfflineOptionsListener {

    /**
     * Registered in onResume and unregistered in onPause, so it only updates the title while the
     * screen is in the foreground.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateOfflineLabel();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.zalvarex.ohmygif.updateoffline");
        filter.addAction("com.zalvarex.ohmygif.visitedchanged");
        filter.addAction("com.zalvarex.ohmygif.downloadfinished");
        registerReceiver(updateReceiver, filter);
        views.titleText.setText(getString(R.string.offline_store));
        // The filter is changed off the UI thread first, and images are refreshed only in
        // onPostExecute, so the refresh always sees the new filter.
        new OfflineCleanupTask().execute();
        // Overwrites the plain title set just above with the counter version.
        updateOfflineLabel();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void bindImage(GifItem gif_) {
        super.bindImage(gif_);
        updateOfflineLabel();
    }

    protected void onPause() {
        super.onPause();
        unregisterReceiver(updateReceiver);
        OfflineGifList.getInstance().refreshOffline();
    }

    @Override
    protected int getLoadErrorRes() {
        return R.string.errors_empty_gallery_text;
    }

    @Override
    protected boolean shouldReportOnSkip() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Id 17 is consumed with no action and reported as handled, so the superclass never
            // receives it.
            case 17: {
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void updateOfflineLabel() {
        // getIndex is treated as zero-based, so one is added to give a position that counts from
        // one.
        int current = OfflineGifList.getInstance().getIndex() + 1;
        int size = OfflineGifList.getInstance().size();
        // Math.min keeps the position from exceeding the total; for example, index 4 with size 3
        // shows "3/3" after the store name.
        views.titleText.setText(getString(R.string.offline_store) + ' ' + Math.min(current, size) + "/" + size);
    }

    @Override
    protected int getSortMode() {
        return 5;
    }

    @Override
    protected boolean allowsVoting() {
        return false;
    }

    @Override
    protected DefaultOptionsMenu createOptionsMenu() {
        return new OfflineOptionsMenu(this);
    }

    @Override
    public void onManageOfflineClicked() {
        startActivity(new Intent(this, OfflineManagerUI.class));
    }

    private class OfflineCleanupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread; getSortMode returns 5, the same value this screen
            // reports to GalleryUI.
            GifFilterManager.getInstance().setFilter(OfflineGalleryUI.this.getSortMode());
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            OfflineGalleryUI.this.new ImageRefresher().run();
        }

    }

}
