/*
 * Exercises the comment list and the comment writer against the local server. It reads an empty
 * list and writes a comment after a forced login. It also checks that votes and reports need a
 * session and count only once per user. setUp resets app state and fetches the server's gif list,
 * and each test takes a different gif counted from the end of it. chooseReport opens a row's
 * single-item context menu and idles the looper so the report dialog appears.
 */
package com.zalvarex.ohmygif.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralledor.ohmygif.AppRun;
import com.ralledor.ohmygif.ui.CommentsUI;
import com.ralledor.ohmygif.ui.LoginUI;
import com.ralledor.ohmygif.ui.NewCommentUI;
import com.zalvarex.ohmygif.GifItem;
import com.zalvarex.ohmygif.ReportDialog;
import com.zalvarex.ohmygif.SessionData;
import com.zalvarex.ohmygif.storage.OhMyGifApi;
import com.zalvarex.ohmygiffree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * Server gifs fetched before each test. The tests index from the end so each one works on its
     * own gif.
     */
    private List<GifItem> gifs;

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        AppRun.reset();
        gifs = AppRun.serverGifs("get_gifs.php", false, false);
    }

    @Test
    public void readAndWriteACommentThroughTheScreens() throws Exception {
        // The last gif, which the test expects to start with no comments.
        long gifId = gifs.get(gifs.size() - 1).getImageId();
        Activity comments = AppRun.open(CommentsUI.createIntent(RuntimeEnvironment.getApplication(), gifId));
        final View root = comments.getWindow().getDecorView();
        // Waiting for the empty-list text shows the first load has finished.
        AppRun.waitFor(() -> AppRun.texts(root).contains(comments.getString(R.string.comments_empty)));

        root.findViewById(R.id.comments_new_comment_button).performClick();
        Intent next = shadowOf(comments).getNextStartedActivity();
        assertEquals(NewCommentUI.class.getName(), next.getComponent().getClassName());
        Activity writer = AppRun.open(next);
        // Sending with an empty input starts nothing.
        writer.findViewById(R.id.comments_send_button).performClick();
        assertNull(shadowOf(writer).getNextStartedActivity());
        ((EditText) writer.findViewById(R.id.comments_input)).setText("So smooth");
        // With text but no session, sending opens the login screen instead.
        writer.findViewById(R.id.comments_send_button).performClick();
        assertEquals(LoginUI.class.getName(), shadowOf(writer).getNextStartedActivity().getComponent().getClassName());

        // After the login, the same button sends the comment and the writer finishes with
        // RESULT_OK.
        AppRun.login("ana", "secret1");
        writer.findViewById(R.id.comments_send_button).performClick();
        AppRun.waitFor(writer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(writer).getResultCode());
        // The result is delivered by hand so the comments screen reloads and lists the new
        // comment.
        shadowOf(comments).receiveResult(next, Activity.RESULT_OK, null);
        AppRun.waitFor(() -> AppRun.texts(root).contains("So smooth"));
        // The row's texts come in view order: the author followed by a colon, the comment text at
        // index 2 and the score, which starts at +0.
        List<String> row = AppRun.texts(((ListView) root.findViewById(android.R.id.list)).getChildAt(0));
        assertEquals("ana:", row.get(0));
        assertEquals("So smooth", row.get(2));
        assertEquals("+0", row.get(3));
    }

    @Test
    public void votesAndReportsNeedLoginAndCountOnce() throws Exception {
        // The second-to-last gif, different from the one the first test uses.
        long gifId = gifs.get(gifs.size() - 2).getImageId();
        SessionData bob = AppRun.login("bob", "secret1").getSession();
        // Two comments are posted straight through the API, then the session is logged out so the
        // screen opens without a user.
        OhMyGifApi.sendComment(bob.getUserId(), bob.getUserPassword(), gifId, "first", "eng");
        OhMyGifApi.sendComment(bob.getUserId(), bob.getUserPassword(), gifId, "second", "eng");
        bob.setLoggedIn(false);
        Activity comments = AppRun.open(CommentsUI.createIntent(RuntimeEnvironment.getApplication(), gifId));
        final ListView list = (ListView) comments.findViewById(android.R.id.list);
        // Waits until both rows are laid out.
        AppRun.waitFor(() -> list.getChildCount() == 2);

        // Without a session, both a vote and a report lead to the login screen.
        list.getChildAt(0).findViewById(R.id.comment_positive_button).performClick();
        assertEquals(LoginUI.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
        chooseReport(list.getChildAt(0));
        assertEquals(LoginUI.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

        SessionData carl = AppRun.login("carl", "secret1").getSession();
        list.getChildAt(0).findViewById(R.id.comment_positive_button).performClick();
        // An up-vote raises the score to +1 and hides the row's opposite vote button.
        AppRun.waitFor(() -> AppRun.texts(list.getChildAt(0)).contains("+1"));
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.comment_negative_button).getVisibility());
        // The second comment is rated through the API first, so the tap below is refused as a
        // repeat vote. The value 0 is passed as it stands.
        OhMyGifApi.rateComment(carl.getUserId(), carl.getUserPassword(), ((Comment) list.getItemAtPosition(1)).getId(), 0);
        list.getChildAt(1).findViewById(R.id.comment_negative_button).performClick();
        AppRun.waitFor(() -> comments.getString(R.string.comments_already_voted).equals(ShadowToast.getTextOfLatestToast()));
        // Even a refused vote hides the opposite button in that row.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.comment_positive_button).getVisibility());

        // The same report twice: the first is sent, and the second is refused as already reported.
        for (int report : new int[] {R.string.image_report_sent, R.string.image_report_error_already_reported}) {
            chooseReport(list.getChildAt(0));
            ReportDialog dialog = (ReportDialog) ((FragmentActivity) comments).getSupportFragmentManager().findFragmentByTag("comments_report_dialog");
            View form = dialog.getView();
            // Checks that this reason sits at position 1 of the spinner; the form is submitted
            // with the spinner as it is.
            assertEquals("Spam or advertising", ((Spinner) form.findViewById(R.id.report_spinner)).getItemAtPosition(1));
            form.findViewById(R.id.button_positive).performClick();
            AppRun.waitFor(() -> comments.getString(report).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** Long-presses a comment row and picks the context menu's only item, "Report". */
    private static void chooseReport(View row) {
        // A long press opens the context menu as an alert dialog whose list is inspected next.
        row.performLongClick();
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(1, menu.getCount());
        shadowOf(menu).performItemClick(0);
        // Idles so that the dialog fragment opened by the item is added before the caller looks it
        // up.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
