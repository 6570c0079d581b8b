/*
 * Walks the top gallery, opened from the main menu, through its three ranking periods. For each
 * period, handIn waits until the title shows rank one of that period, fetches the same ranking
 * from the local server, appends it to the shared RankedGifList and broadcasts the more-images
 * action so the screen shows the items. shows waits until the title, the filter manager's current
 * item and the video player all match. periodsInMenu opens the options menu and reports which
 * period entries are visible, with the current period's entry expected to be GONE.
 */
package com.ralledor.ohmygif.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ralledor.ohmygif.AppRun;
import com.zalvarex.ohmygif.GifFilterManager;
import com.zalvarex.ohmygif.GifItem;
import com.zalvarex.ohmygif.RankedGifList;
import com.zalvarex.ohmygiffree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/** The top gallery (main menu "top") with the rankings that the server's get_top_gifs.php gave. */
@RunWith(RobolectricTestRunner.class)
public class TopGalleryTest {

    /**
     * Stays null until the top screen opens. handIn's wait passes straight through while it is
     * null, so the first period can be handed in before the screen exists.
     */
    private TopGalleryUI top;

    @Test
    public void optionsMenuSwitchesThePeriods() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity menu = AppRun.start();
        Vector<GifItem> week = handIn("Week", R.string.top_week);
        AppRun.click(menu.getWindow().getDecorView(), menu.getString(R.string.top));
        top = AppRun.open(AppRun.waitForStartedActivity());
        shows("#1 ", R.string.top_week, week.get(0));
        assertEquals(View.INVISIBLE, top.findViewById(R.id.greenbutton).getVisibility());
        top.findViewById(R.id.button_next).performClick();
        shows("#2 ", R.string.top_week, week.get(1));
        top.findViewById(R.id.button_previous).performClick();
        shows("#1 ", R.string.top_week, week.get(0));
        // In the week period the week entry is gone from the options menu and the other two
        // entries are visible.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE), periodsInMenu());

        top.findViewById(R.id.options_top_month).performClick();
        // The month ranking is handed in only after the switch, because handIn first waits for the
        // title to change to rank one of the month.
        Vector<GifItem> month = handIn("Month", R.string.top_month);
        shows("#1 ", R.string.top_month, month.get(0));
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE), periodsInMenu());

        top.findViewById(R.id.options_top_ever).performClick();
        Vector<GifItem> ever = handIn("Ever", R.string.top_ever);
        shows("#1 ", R.string.top_ever, ever.get(0));
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE), periodsInMenu());
    }

    /** Once period (titled name) shows, stores the server's ranking in its list as the app's fetch does. */
    private Vector<GifItem> handIn(String period, int name) {
        // Passes at once while top is null; otherwise it waits until the title reads "#1 "
        // followed by the period's name.
        AppRun.waitWithClock(() -> top == null || title().equals("#1 " + top.getString(name)));
        // Asks get_top_gifs.php for ranks 1 to 11 of the period, passing the capitalised period
        // word, such as Week, as the period field.
        Vector<GifItem> gifs = AppRun.serverGifs("get_top_gifs.php", false, false, "period", period, "start", "1", "end", "11");
        // The items are appended rather than replacing the list, so entries added for earlier
        // periods stay in it.
        RankedGifList.getInstance().getItems().addAll(gifs);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.zalvarex.ohmygif.moreimagesavailable"));
        return gifs;
    }

    private void shows(String rank, int period, GifItem item) {
        // All three must hold at once: the rank-and-period title, the filter manager's current
        // item being this exact object (compared by identity, not equality), and a visible video
        // player.
        AppRun.waitWithClock(() -> title().equals(rank + top.getString(period)) && GifFilterManager.getInstance().getCurrentItem() == item
                && top.findViewById(R.id.video_player).getVisibility() == View.VISIBLE);
    }


    private String title() {
        return ((TextView) top.findViewById(android.R.id.title)).getText().toString();
    }

    private List<Integer> periodsInMenu() {
        // The menu button is clicked on every call so the options panel reflects the current
        // period before its visibilities are read.
        top.findViewById(R.id.button_menu).performClick();
        return Arrays.asList(top.findViewById(R.id.options_top_week).getVisibility(),
                top.findViewById(R.id.options_top_month).getVisibility(), top.findViewById(R.id.options_top_ever).getVisibility());
    }
}
