/*
 * Grid of favorite GIFs. Each resume builds a fresh FavoriteAdapter over the items in
 * FavoritesList, using 200 dp cells. Tapping a cell opens FavoriteGalleryUI on that favorite by
 * image id. A long press opens a context menu whose delete entry removes the favorite from
 * FavoritesList, deletes its full file and its thumbnail from the favorites cache directory, and
 * notifies the adapter. At creation, the shared filter is switched to mode 1 on a background
 * thread.
 */
package com.ralledor.ohmygif.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralledor.ohmygif.App;
import com.zalvarex.base.view.util.DisplayUtils;
import com.zalvarex.ohmygif.FavoritesList;
import com.zalvarex.ohmygif.GifFilterManager;
import com.zalvarex.ohmygif.GifItem;
import com.zalvarex.ohmygif.adapter.FavoriteAdapter;
import com.zalvarex.ohmygif.storage.MediaCache;
import com.zalvarex.ohmygiffree.R;

import java.io.File;

public class FavoriteGridGalleryUI extends BaseUI {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favoritesgrid);
        GridView grid = (GridView) (findViewById(R.id.favorites_gridview));

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                GifItem item = (GifItem)parent.getAdapter().getItem(position);
                Intent viewFavorite = new Intent(FavoriteGridGalleryUI.this, FavoriteGalleryUI.class);
                // The key must match the one FavoriteGalleryUI reads in onCreate, or the tapped
                // favorite is not preselected.
                viewFavorite.putExtra("favoriteid", item.getImageId());
                startActivity(viewFavorite);
            }
        });

        // Required for onCreateContextMenu to be called on a long press on a grid cell.
        registerForContextMenu(grid);

        // Runs off the main thread and is not waited for, so the filter can still be switching
        // while the grid is first drawn.
        new Thread() {
            public void run() {
                GifFilterManager.getInstance().setFilter(1);
            }
        }.start();
    }

    private void loadAdapter() {
        GridView grid = (GridView) (findViewById(R.id.favorites_gridview));

        // Both dimensions are converted from 200 dp, so on a screen with density 2 each becomes
        // 400 px.
        FavoriteAdapter adapter = new FavoriteAdapter(this, FavoritesList.getInstance().getItems(),
                DisplayUtils.dpToPx(App.getAppContext(), 200), DisplayUtils.dpToPx(App.getAppContext(), 200));
        grid.setAdapter(adapter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item id 1 is the one onContextItemSelected treats as delete.
        menu.add(0, 1, 0, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case 1:
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
                GridView grid = (GridView) (findViewById(R.id.favorites_gridview));
                // The position belongs to the long-pressed cell and is read from the context-menu
                // info.
                GifItem favorite = (GifItem)grid.getAdapter().getItem(info.position);
                FavoritesList.getInstance().removeItem(favorite);
                // The full file and the thumbnail are both removed from the favorites directory,
                // and the boolean results of delete are not checked.
                new File(MediaCache.getFavoritesDir(), MediaCache.fileNameOf(favorite.getFileName(), true)).delete();
                new File(MediaCache.getFavoritesDir(), MediaCache.miniNameOf(favorite.getThumbnailName(), true)).delete();
                ((FavoriteAdapter)grid.getAdapter()).notifyDataSetChanged();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume, so favorites removed in FavoriteGalleryUI are gone when the
        // user comes back.
        loadAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
