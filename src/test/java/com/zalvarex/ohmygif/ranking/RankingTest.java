/*
 * Drives the ranking screen end to end under Robolectric, with AppRun started and reset before
 * each test. The first test seeds two users, one with a comment and one with no activity, reaches
 * RankingUI from the main menu's ranking item, and compares the two users' rows by score, position
 * and flag colour. The second test opens RankingUI with no active network and checks the empty
 * state and the retry button. It then restores the network, retries, and checks that two taps on
 * help leave a single explanation dialog. The helpers find a user's row by scanning the adapter,
 * scrolling that row into view and searching the list depth first for the exact name text.
 */
package com.zalvarex.ohmygif.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralledor.ohmygif.AppRun;
import com.ralledor.ohmygif.ui.RankingUI;
import com.zalvarex.ohmygif.SessionData;
import com.zalvarex.ohmygif.storage.OhMyGifApi;
import com.zalvarex.ohmygiffree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        AppRun.reset();
    }

    @Test
    public void theMainMenuShowsUsersRankedByActivity() throws Exception {
        OhMyGifApi.register("rankless", "secret1", "rankless@mail.example", 1);
        SessionData rita = AppRun.login("rita", "secret1").getSession();
        long gifId = AppRun.serverGifs("get_gifs.php", false, false).get(0).getImageId();
        // Rita's comment on the first gif in the served list is the activity that should rank her
        // above rankless, who registers but does nothing.
        OhMyGifApi.sendComment(rita.getUserId(), rita.getUserPassword(), gifId, "Top", "eng");
        Activity menu = AppRun.start();

        assertTrue(AppRun.click(menu.getWindow().getDecorView(), menu.getString(R.string.ranking)));
        // Robolectric records started activities but does not launch them, so the test checks the
        // recorded intent and then opens the screen by hand.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(RankingUI.class.getName(), next.getComponent().getClassName());
        ListView list = (ListView) AppRun.open(next).findViewById(android.R.id.list);
        // The list fills only after the screen opens, so the test polls until rows exist before
        // reading them.
        AppRun.waitFor(() -> list.getChildCount() > 0);

        TextView ritaName = row(list, "rita");
        TextView ranklessName = row(list, "rankless");
        // Each row's texts come in view order: index 0 is the position and index 2 is the score.
        List<String> ritaRow = AppRun.texts((View) ritaName.getParent());
        List<String> ranklessRow = AppRun.texts((View) ranklessName.getParent());
        assertTrue(Integer.parseInt(ritaRow.get(2)) >= 5);
        assertEquals("0", ranklessRow.get(2));
        // Dots are removed before parsing, and a lower number means a higher rank; for example,
        // rita at "1." and rankless at "4." compare as 1 < 4.
        assertTrue(Integer.parseInt(ritaRow.get(0).replace(".", "")) < Integer.parseInt(ranklessRow.get(0).replace(".", "")));
        assertEquals(menu.getColor(R.color.flag_us), flagColor(ritaName));
        assertEquals(menu.getColor(R.color.flag_error), flagColor(ranklessName));
    }

    @Test
    public void aFailedLoadOffersRetryAndHelpOpensOnce() throws Exception {
        OhMyGifApi.register("tess", "secret1", "tess@mail.example", 1);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored; clearing the active network makes the
        // first load fail.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FragmentActivity ranking = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), RankingUI.class));
        ListView list = (ListView) ranking.findViewById(android.R.id.list);
        View retry = ranking.findViewById(R.id.button_empty_list);
        // The retry button becoming visible marks the failed load; the empty view must then show
        // with no rows.
        AppRun.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, ranking.findViewById(android.R.id.empty).getVisibility());
        assertEquals(0, list.getChildCount());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.performClick();
        AppRun.waitFor(() -> list.getChildCount() > 0);
        assertEquals(View.GONE, ranking.findViewById(android.R.id.empty).getVisibility());

        // Idling after each tap lets pending fragment transactions run before the next tap, so the
        // count below reflects both taps.
        for (int tap = 0; tap < 2; tap++) {
            ranking.findViewById(R.id.button_help).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        int dialogs = 0;
        // Counts dialogs among the activity's support fragments; a count of two would mean help
        // opened twice.
        for (Fragment fragment : ranking.getSupportFragmentManager().getFragments()) {
            dialogs += fragment instanceof RankingExplanationDialog ? 1 : 0;
        }
        assertEquals(1, dialogs);
    }

    /** Scrolls the list to the user's entry and returns the user name label of its row. */
    private static TextView row(ListView list, String user) {
        // Scans adapter items rather than child views, because getCount also covers rows that are
        // scrolled off screen and have no view yet.
        for (int i = 0; i < list.getCount(); i++) {
            if (user.equals(((RankingEntry) list.getItemAtPosition(i)).username)) {
                // setSelection scrolls to the row, and idling the main looper lets layout create
                // its view before the search.
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                // Searches the whole list, so the first TextView whose text equals the name
                // exactly is returned; this is null if no view has it.
                return (TextView) withText(list, user);
            }
        }
        throw new AssertionError(user + " not ranked");
    }

    private static int flagColor(TextView name) {
        // getCompoundDrawables returns left, top, right and bottom, so index 0 is the flag on the
        // left; it must be a GradientDrawable, and its colour is read from the state list's
        // default.
        return ((GradientDrawable) name.getCompoundDrawables()[0]).getColor().getDefaultColor();
    }

    private static View withText(View view, String text) {
        // Searches depth first, a parent before its children, and returns the first TextView with
        // an exact text match, or null when the subtree has none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
