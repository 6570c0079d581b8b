/*
 * Exercises the favourites end to end against the local server. One test checks that favourites
 * made on the device are sent to the server at logout, and come back in the grid and the gallery
 * after logging in again. The other deletes an item from the grid and removes one from the
 * gallery, then checks the database, the cached files and the next server sync. The helpers open
 * the grid and wait until every cell has its thumbnail, and add three server GIFs as favourites on
 * the device.
 */
package com.ralledor.ohmygif.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralledor.ohmygif.AppRun;
import com.zalvarex.ohmygif.FavoritesList;
import com.zalvarex.ohmygif.GifFilterManager;
import com.zalvarex.ohmygif.GifItem;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.storage.LocalDatabase;
import com.zalvarex.ohmygif.storage.MediaCache;
import com.zalvarex.ohmygiffree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** The favourites (main menu "favourites"): grid, gallery and the sync with the server. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * The main menu of the current test, set by start.
     */
    private Activity menu;

    @Test
    public void gridShowsTheServersListAfterLoggingIn() throws Exception {
        start();
        tapFavourites();
        // Without a session, tapping favourites first starts LoginUI for a result.
        ShadowActivity.IntentForResult login = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(LoginUI.class.getName(), login.intent.getComponent().getClassName());
        AccountService account = AppRun.login("fan", "secret1");
        // Handing RESULT_OK back to the menu makes it open the grid, which is empty for this new
        // user.
        shadowOf(menu).receiveResult(login.intent, Activity.RESULT_OK, null);
        grid(0);

        // Added on the device; logging out sends them to the server and clears them here.
        Vector<GifItem> gifs = favourites();
        account.logout();
        // Both the in-memory list and the database must be empty, so their sizes are summed and
        // checked against 0.
        assertEquals(0, FavoritesList.getInstance().size() + LocalDatabase.getInstance().getFavorites().size());

        AppRun.login("fan", "secret1");
        tapFavourites();
        GridView grid = grid(3);
        // containsAll, so the order of the grid is not checked.
        assertTrue(cells(grid).containsAll(gifs));
        // Taken before the click so that the gallery's current item can be compared with it by
        // identity.
        GifItem tapped = (GifItem) grid.getItemAtPosition(1);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        FavoriteGalleryUI gallery = AppRun.open(AppRun.waitForStartedActivity());
        // Waits, while looper time advances, until the gallery has selected the tapped item and
        // shows its player.
        AppRun.waitWithClock(() -> GifFilterManager.getInstance().getCurrentItem() == tapped
                && gallery.findViewById(R.id.video_player).getVisibility() == View.VISIBLE);
        assertEquals(gallery.getString(R.string.favorites), ((TextView) gallery.findViewById(android.R.id.title)).getText().toString());
        gallery.findViewById(R.id.button_menu).performClick();
        // A gallery opened from the favourites offers removal in its menu.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.options_remove_favorites).getVisibility());
    }

    @Test
    public void deleteInTheGridAndRemoveInTheGalleryReachTheServer() throws Exception {
        start();
        AppRun.login("fan2", "secret1");
        favourites();
        // reload(true) runs with three local favourites and this user's session before the grid is
        // opened.
        FavoritesList.getInstance().reload(true);
        tapFavourites();
        GridView grid = grid(3);
        List<Object> left = cells(grid);
        // The first cell is the one long-pressed next; left keeps the cells that should remain, in
        // grid order.
        GifItem deleted = (GifItem) left.remove(0);
        grid.getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The long press opens a list dialog whose first entry is Delete.
        assertEquals(menu.getString(R.string.delete), dialog.getListView().getAdapter().getItem(0).toString());
        shadowOf(dialog.getListView()).performItemClick(0);
        AppRun.waitWithClock(() -> grid.getChildCount() == 2);
        assertEquals(left, cells(grid));
        assertTrue(LocalDatabase.getInstance().getFavorites().size() == 2 && LocalDatabase.getInstance().getFavorites().containsAll(left));
        // Deletion removes both cached files, the full size one and the mini one, as well as the
        // database entry.
        assertFalse(file(deleted, false).exists() || file(deleted, true).exists());

        // Tapping the new first cell opens the gallery on left.get(0).
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The controller is kept so that the gallery can be paused and stopped later.
        ActivityController<FavoriteGalleryUI> gallery = Robolectric.buildActivity(FavoriteGalleryUI.class,
                AppRun.waitForStartedActivity()).setup();
        AppRun.waitWithClock(() -> GifFilterManager.getInstance().getCurrentItem() == left.get(0));
        gallery.get().findViewById(R.id.button_menu).performClick();
        gallery.get().findViewById(R.id.options_remove_favorites).performClick();
        assertEquals(menu.getString(R.string.favorites_removed_favorited), ShadowToast.getTextOfLatestToast());
        // After the removal the gallery moves on to the next remaining item, and the database
        // drops to one entry.
        left.remove(0);
        AppRun.waitWithClock(() -> GifFilterManager.getInstance().getCurrentItem() == left.get(0)
                && LocalDatabase.getInstance().getFavorites().size() == 1);
        gallery.pause().stop();
        assertEquals(left, new ArrayList<Object>(LocalDatabase.getInstance().getFavorites()));
        // The removals reach the server at the next sync, whose list comes back.
        FavoritesList.getInstance().reload(true);
        assertEquals(left, new ArrayList<Object>(FavoritesList.getInstance().getItems()));
    }

    private void start() throws Exception {
        // Storage is mounted before the app starts, so cached files can be written from the first
        // favourite on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        menu = AppRun.start();
    }

    private void tapFavourites() {
        // Clicks whichever view shows the favourites label; the result is not checked.
        AppRun.click(menu.getWindow().getDecorView(), menu.getString(R.string.favorites));
    }

    /** Favourites three of the server's GIFs on the device, as a gallery's option does. */
    private static Vector<GifItem> favourites() {
        // quantity 3 asks the server for three items, parsed as the app would parse them.
        Vector<GifItem> gifs = AppRun.serverGifs("get_gifs.php", false, false, "quantity", "3");
        for (GifItem gif : gifs) {
            FavoritesList.getInstance().addFavorite(gif);
        }
        // Done when the database lists three entries and each item's mini file exists; the full
        // size files are not waited for.
        AppRun.waitWithClock(() -> LocalDatabase.getInstance().getFavorites().size() == 3 && file(gifs.get(0), true).exists()
                && file(gifs.get(1), true).exists() && file(gifs.get(2), true).exists());
        return gifs;
    }

    private static File file(GifItem gif, boolean mini) {
        // mini picks the thumbnail's file name and otherwise the full file's name, both inside the
        // favourites directory.
        return new File(MediaCache.getFavoritesDir(), mini ? MediaCache.miniNameOf(gif.getThumbnailName(), true)
                : MediaCache.fileNameOf(gif.getFileName(), true));
    }

    /** The grid the app opens, once it shows count cells, each with its thumbnail. */
    private static GridView grid(int count) throws Exception {
        // Opens the next started activity and takes its grid.
        GridView grid = (GridView) AppRun.open(AppRun.waitForStartedActivity()).findViewById(R.id.favorites_gridview);
        AppRun.waitWithClock(() -> {
            // Any laid-out cell without a drawable fails the check, so the wait also covers the
            // loading of thumbnails.
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.favorite_mini_image)).getDrawable() == null) {
                    return false;
                }
            }
            // Both the adapter count and the laid-out children must equal count; grid(0) waits for
            // an empty grid.
            return grid.getCount() == count && grid.getChildCount() == count;
        });
        return grid;
    }

    private static List<Object> cells(GridView grid) {
        List<Object> items = new ArrayList<>();
        // Reads the adapter's items by position, including any that are not laid out.
        for (int i = 0; i < grid.getCount(); i++) {
            items.add(grid.getItemAtPosition(i));
        }
        return items;
    }

}
