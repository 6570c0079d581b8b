/*
 * Gallery screen for favorites. Each resume sets the title, applies filter mode 1 through
 * GifFilterManager, jumps once to any favorite id passed in the intent, and refreshes the images.
 * Pausing saves the favorites list, and removing a favorite refreshes the images again.
 */
package com.ralledor.ohmygif.ui;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.zalvarex.ohmygif.FavoritesList;
import com.zalvarex.ohmygif.GifFilterManager;
import com.zalvarex.ohmygiffree.R;

public class FavoriteGalleryUI extends GalleryUI {

    /**
     * -1 means no favorite is waiting to be selected.
     */
    private long pendingFavoriteId = -1;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        pendingFavoriteId = getIntent().getLongExtra("favoriteid", -1);
    }

    /**
     * Skipping an image in favorites never reports it.
     */
    @Override
    protected boolean shouldReportOnSkip() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((TextView)(findViewById(android.R.id.title))).setText(getString(R.string.favorites));

        // The filter is applied before selecting by id, so the lookup runs against the favorites
        // set.
        GifFilterManager.getInstance().setFilter(getSortMode());
        if (pendingFavoriteId != -1) {
            GifFilterManager.getInstance().selectById(pendingFavoriteId);
            // Cleared after use, so later resumes keep the user's current position instead of
            // jumping back to the first favorite.
            pendingFavoriteId = -1;
        }
        (new ImageRefresher()).run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, so changes made on this screen are written out before the user
        // leaves it.
        FavoritesList.getInstance().persist();
    }

    @Override
    protected void onFavoriteRemoved() {
        (new ImageRefresher()).run();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected int getSortMode() {
        return 1;
    }
}
