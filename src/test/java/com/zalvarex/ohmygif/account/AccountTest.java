/*
 * Drives the account screens against the local server: login, register, password recovery, change
 * password, and my account with its stats and awards pages and its logout. Each test checks both
 * the errors shown on fields and what the server or local stores hold afterwards. submit fills a
 * screen's fields in the order of an id array, clears their old errors and presses a button.
 * fragment finds a shown dialog or page by type among the support fragments, and rows renders
 * every row of a page's list to collect its texts. Server state is set up and checked directly
 * through OhMyGifApi and HttpPoster, so the UI is only the path under test.
 */
package com.zalvarex.ohmygif.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralledor.ohmygif.AppRun;
import com.ralledor.ohmygif.ui.ChangePasswordUI;
import com.ralledor.ohmygif.ui.LoginUI;
import com.ralledor.ohmygif.ui.MyAccountUI;
import com.ralledor.ohmygif.ui.RegisterUI;
import com.zalvarex.common.net.HttpPoster;
import com.zalvarex.ohmygif.FavoritesList;
import com.zalvarex.ohmygif.storage.LocalDatabase;
import com.zalvarex.ohmygif.storage.OhMyGifApi;
import com.zalvarex.ohmygif.storage.AppSettings;
import com.zalvarex.ohmygiffree.R;
import com.zalvarex.stats.AwardGroupsFragment;
import com.zalvarex.stats.StatsFragment;
import com.zalvarex.stats.StatsManager;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The account screens against the local server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Field order of the register form. The cases in the validation test index into this array,
     * and each repeat field comes right after the field it repeats (1 and 2, 3 and 4).
     */
    private static final int[] REGISTER = {R.id.input_username, R.id.input_password, R.id.input_repeat_password, R.id.input_email,
            R.id.input_repeat_email};
    /**
     * Field order of the change-password form: old password, new password, repeat.
     */
    private static final int[] CHANGE = {R.id.input_old_password, R.id.input_new_password, R.id.input_repeat_password};

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        AppRun.reset();
    }

    @Test
    public void registerFromTheLogin() throws Exception {
        LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
        login.findViewById(R.id.button_register).performClick();
        // Register is started for a result, which is why its RESULT_OK and its finishing are
        // checked below.
        RegisterUI register = AppRun.open(shadowOf(login).getNextStartedActivityForResult().intent);

        submit(register, REGISTER, R.id.button_register, "nora", "secret1", "secret1", "nora@mail.example", "nora@mail.example");
        // Once the server accepts the registration, a confirmation dialog fragment appears, and
        // its positive button closes the screen.
        AppRun.waitFor(() -> fragment(register, ConfirmationDialog.class) != null);
        fragment(register, ConfirmationDialog.class).getView().findViewById(R.id.button_positive).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Logging in straight through the API proves that the account exists on the server.
        assertTrue(register.isFinishing() && OhMyGifApi.login("nora", "secret1").isOk());
    }

    @Test
    public void registerChecksAndServerErrorsShowOnTheirFields() throws Exception {
        // An existing account lets the last two cases hit the server's duplicate-username and
        // duplicate-email checks.
        OhMyGifApi.register("wanda", "secret1", "wanda@mail.example", 1);
        RegisterUI register = Robolectric.buildActivity(RegisterUI.class).setup().get();
        // Field set (a password or e-mail with its repeat), its value, the field that shows the error, the error.
        Object[][] cases = {{2, "secret2", 2, R.string.register_different_passwords}, {4, "v@mail.test", 4, R.string.register_error_emails_dont_match},
                {0, "SECRET1", 1, R.string.register_same_user_password}, {0, "v a", 0, R.string.register_incorrect_username},
                {1, "abcd", 1, R.string.register_short_password}, {3, "vera@mail", 3, R.string.register_incorrect_email_format}, {3, "", 3, 0},
                {0, "wanda", 0, R.string.register_existing_username}, {3, "wanda@mail.example", 3, R.string.register_existing_mail}};
        for (int i = 0; i < cases.length; i++) {
            // Valid entries are rebuilt each round, so only the case's own field differs from a
            // form that would register.
            String[] texts = {"vera", "secret1", "secret1", "vera@mail.example", "vera@mail.example"};
            int set = (Integer) cases[i][0];
            texts[set] = (String) cases[i][1];
            // When the field index is odd, the value is copied to the repeat field: 1 fills 2 and
            // 3 fills 4. Indexes 0, 2 and 4 change one field only. For example, {2, "secret2"}
            // alters only the repeat, so the passwords differ, while {3, "vera@mail"} puts the bad
            // format into both e-mail fields.
            texts[set % 2 == 1 ? set + 1 : set] = texts[set];
            submit(register, REGISTER, R.id.button_register, texts);
            // Only cases 7 and 8 pass the local checks and send a request, which disables the
            // button until the reply arrives. The earlier cases are stopped before anything is
            // sent.
            assertEquals(i >= 7, !register.findViewById(R.id.button_register).isEnabled()); // a sent request disables it
            AppRun.waitFor(() -> register.findViewById(R.id.button_register).isEnabled());
            // The error is read from the field the case names, which can differ from the field it
            // changed. For example, a username of SECRET1 flags the password field.
            CharSequence error = ((EditText) register.findViewById(REGISTER[(Integer) cases[i][2]])).getError();
            // Case 6, an empty e-mail, expects no error on the field, and its error id of 0 is
            // never looked up.
            assertEquals(i == 6 ? null : register.getString((Integer) cases[i][3]), error == null ? null : error.toString());
        }
        // None of the rounds may have registered the base username.
        assertFalse(OhMyGifApi.login("vera", "secret1").isOk());
    }

    @Test
    public void recoverPasswordFromTheLogin() throws Exception {
        OhMyGifApi.register("xena", "secret1", "xena@mail.example", 1);
        LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
        login.findViewById(R.id.button_forgot_password).performClick();
        AppRun.waitFor(() -> fragment(login, RecoverPasswordDialog.class) != null);
        View dialog = fragment(login, RecoverPasswordDialog.class).getView(), send = dialog.findViewById(R.id.button_send);
        EditText email = (EditText) dialog.findViewById(R.id.input_email);

        // A malformed address fails locally: nothing is sent and the button stays enabled.
        email.setText("xena@mail");
        send.performClick();
        assertTrue(send.isEnabled());
        assertEquals(login.getString(R.string.register_incorrect_email_format), email.getError().toString());
        email.setText("nobody@mail.example");
        // An unknown address is sent to the server, and the button stays disabled until the reply
        // sets the not-found error.
        send.performClick();
        assertFalse(send.isEnabled());
        AppRun.waitFor(send::isEnabled);
        assertEquals(login.getString(R.string.pass_recovery_mail_not_found), email.getError().toString());
        email.setText("xena@mail.example");
        send.performClick();
        // A known address closes the dialog and shows a toast.
        AppRun.waitFor(() -> fragment(login, RecoverPasswordDialog.class) == null);
        assertEquals(login.getString(R.string.pass_recovery_mail_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordFromMyAccount() throws Exception {
        AppRun.login("rita", "secret1");
        MyAccountUI account = Robolectric.buildActivity(MyAccountUI.class).setup().get();
        account.findViewById(R.id.button_change_password).performClick();
        ChangePasswordUI change = AppRun.open(shadowOf(account).getNextStartedActivity());

        // Fields in CHANGE order: old password secret1, then secret2 as both the new password and
        // its repeat.
        submit(change, CHANGE, R.id.button_send, "secret1", "secret2", "secret2");
        AppRun.waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.login_password_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // Besides the server, AppSettings now holds the new password.
        assertEquals("secret2", AppSettings.getInstance().getPassword());
        assertTrue(OhMyGifApi.login("rita", "secret2").isOk());
    }

    @Test
    public void changePasswordChecksAndAWrongOldPasswordShowTheirErrors() throws Exception {
        AppRun.login("sara", "secret1");
        ChangePasswordUI change = Robolectric.buildActivity(ChangePasswordUI.class).setup().get();
        // Case 0 uses a new password equal to the old one apart from case, and expects the
        // different-passwords error on the new field. Case 1 has a repeat that does not match.
        // Case 2 has a too-short new password. Case 3 has a wrong old password, which only the
        // server can reject.
        String[][] entries = {{"secret1", "SECRET1", "SECRET1"}, {"secret1", "secret2", "secret3"}, {"secret1", "abcd", "abcd"},
                {"wrong11", "secret2", "secret2"}};
        int[] fields = {1, 2, 1, 0};
        int[] errors = {R.string.register_different_passwords, R.string.register_different_passwords, R.string.register_short_password,
                R.string.login_wrong_pass};
        for (int i = 0; i < entries.length; i++) {
            EditText field = (EditText) change.findViewById(CHANGE[fields[i]]);
            submit(change, CHANGE, R.id.button_send, entries[i]);
            // Only the wrong-old-password case reaches the server, and the send button is disabled
            // while the request is out.
            assertEquals(i == 3, !change.findViewById(R.id.button_send).isEnabled());
            // submit cleared the previous round's error, so a stale error cannot satisfy this
            // wait, which also covers the server round trip in case 3.
            AppRun.waitFor(() -> field.getError() != null);
            assertEquals(change.getString(errors[i]), field.getError().toString());
        }
        // The screen stays open, and the original password still works on the server.
        assertTrue(!change.isFinishing() && OhMyGifApi.login("sara", "secret1").isOk());
    }

    @Test
    public void logOutSyncsThenClearsTheSession() throws Exception {
        OhMyGifApi.register("tina", "secret1", "tina@mail.example", 1);
        long id = OhMyGifApi.login("tina", "secret1").getUserId();
        // A favourite is registered directly on the server, so the app's login below downloads
        // exactly one favourite.
        HttpPoster.postForm(AppRun.server.getBaseUrl() + "register_favorites.php", Collections.singletonList(new BasicNameValuePair(
                "favoritesPacket", "{\"user_id\":" + id + ",\"user_pass\":\"secret1\",\"to_insert\":[7001],\"to_delete\":[]}")));
        AccountService service = AppRun.login("tina", "secret1");
        assertEquals(1, FavoritesList.getInstance().size());
        StatsManager.getInstance().updateStat(900, 1, true, true, false);
        // A stat and a visited GIF are recorded locally after login, so that the logout has
        // something to send.
        LocalDatabase.getInstance().markImageVisited(7002);
        MyAccountUI account = Robolectric.buildActivity(MyAccountUI.class).setup().get();

        account.findViewById(R.id.button_logout).performClick();
        AppRun.waitFor(() -> fragment(account, LogoutDialogFragment.class) != null);
        fragment(account, LogoutDialogFragment.class).getView().findViewById(R.id.button_positive).performClick();
        // The wait ends once the account screen finishes. By then the session, the stored
        // credentials, the favourites, the visited list and the stat must all be cleared.
        AppRun.waitFor(account::isFinishing);
        assertFalse(service.getSession().isLoggedIn());
        // Concatenating the two values checks both at once: the result is empty only if the login
        // and the password are both empty strings.
        assertEquals("", AppSettings.getInstance().getLogin() + AppSettings.getInstance().getPassword());
        assertEquals(0, FavoritesList.getInstance().size());
        assertTrue(LocalDatabase.getInstance().getVisitedImageIds(false).isEmpty());
        assertEquals(0, StatsManager.getInstance().getStat(900).getValue());
        // What the logout sent (the stat, the GIF seen) comes back from the server at the next login.
        service.login("tina", "secret1");
        assertEquals(1, StatsManager.getInstance().getStat(900).getValue());
        assertEquals(1, StatsManager.getInstance().getStat(200).getValue());
    }

    @Test
    public void myAccountShowsTheStatsAndTheAwardsPages() throws Exception {
        OhMyGifApi.register("olga", "secret1", "olga@mail.example", 1);
        // A vote is cast through the API before the app logs in, so the stats page must show one
        // image voted.
        OhMyGifApi.rateGif(OhMyGifApi.login("olga", "secret1").getUserId(), "secret1", 7001, 1);
        AppRun.login("olga", "secret1");
        StatsManager.getInstance().updateStat(900, 1, true, true, false);
        MyAccountUI account = Robolectric.buildActivity(MyAccountUI.class).setup().get();
        // In the pager indicator, child 0 selects the stats page and child 1 selects the awards
        // page.
        ViewGroup indicator = (ViewGroup) account.findViewById(R.id.container_pager_indicator);

        String voted = account.getString(R.string.stats_images_voted);
        AppRun.waitFor(() -> rows(account, StatsFragment.class).contains(voted));
        List<String> stats = rows(account, StatsFragment.class);
        // Each stat row renders its label and then its value, so the value is the text right after
        // the label.
        assertEquals("1", stats.get(stats.indexOf(voted) + 1));
        assertEquals("1", stats.get(stats.indexOf(account.getString(R.string.stats_images_downloaded)) + 1));
        // Clicking the second indicator child moves the selection and brings up the awards page.
        indicator.getChildAt(1).performClick();
        assertTrue(indicator.getChildAt(1).isSelected() && !indicator.getChildAt(0).isSelected());
        String collector = account.getString(R.string.awards_title_images_downloaded_lvl1);
        AppRun.waitFor(() -> rows(account, AwardGroupsFragment.class).contains(collector));
        List<String> awards = rows(account, AwardGroupsFragment.class);
        // A reached level with the next one's text; a level in progress with its percentage.
        assertEquals(account.getString(R.string.awards_description_short_images_downloaded_lvl2) + " (+50p)",
                awards.get(awards.indexOf(collector) + 3));
        // A reached level's next-level text sits three texts after its title, and an in-progress
        // level's percentage sits two texts after its title.
        assertEquals("2% (+50p)", awards.get(awards.indexOf(account.getString(R.string.awards_title_images_voted_lvl1)) + 2));
    }

    @Test
    public void aStatUpdateReachingALevelShowsTheAwardAndIsSaved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppRun.login("pia", "secret1");
        StatsManager.getInstance().updateStat(900, 1, true, true, false);
        // The award is announced in a custom toast whose view holds the title in R.id.text.
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView title = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(app.getString(R.string.awards_title_images_downloaded_lvl1), title.getText().toString());

        // Reads the app's database file directly and read-only, polling until row 900 of the stats
        // table holds 1, which proves the update was saved.
        String path = app.getDatabasePath("mememania").getPath();
        AppRun.waitFor(() -> {
            // try-with-resources closes both the database and the cursor on every poll.
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                    Cursor c = db.rawQuery("select value from stats where _id = 900", null)) {
                return c.moveToFirst() && c.getInt(0) == 1;
            }
        });
    }

    @Test
    public void anAwardRowRecycledFromTheStorePageAwardOpensNothing() throws Exception {
        AppRun.login("rita", "secret1");
        MyAccountUI account = Robolectric.buildActivity(MyAccountUI.class).setup().get();
        ((ViewGroup) account.findViewById(R.id.container_pager_indicator)).getChildAt(1).performClick();
        // The installed-app award row is the one expected to have a click action.
        String installed = account.getString(R.string.awards_title_memedroid_installed_lvl1);
        AppRun.waitFor(() -> rows(account, AwardGroupsFragment.class).contains(installed));
        ListView list = (ListView) fragment(account, AwardGroupsFragment.class).getView().findViewById(android.R.id.list);
        int i = 0;
        // Renders rows from position 0 upward until one contains that title, giving the row's
        // index.
        while (!AppRun.texts(list.getAdapter().getView(i, null, list)).contains(installed)) {
            i++;
        }
        View row = list.getAdapter().getView(i, null, list);
        assertTrue(row.hasOnClickListeners());
        // When that row is passed as the convertView for position 0, it must lose its click
        // listener, so a recycled view never keeps the action of the row it was built for.
        assertFalse(list.getAdapter().getView(0, row, list).hasOnClickListeners());
    }

    /** The texts of every row that the list of the account page of this type makes. */
    private static List<String> rows(FragmentActivity activity, Class<? extends Fragment> page) {
        ListView list = (ListView) fragment(activity, page).getView().findViewById(android.R.id.list);
        List<String> texts = new ArrayList<>();
        // The adapter is checked for null on every pass because the page may not have set it yet
        // while a wait is polling; a missing adapter yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.addAll(AppRun.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /**
     * Returns the first attached fragment of the type, or null while there is none. The waits
     * above use that null as their signal.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * texts must have at least ids.length entries. Old errors are cleared so that a later assert
     * cannot pick up an error left by an earlier submit.
     */
    private static void submit(Activity screen, int[] ids, int button, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(texts[i]);
            ((EditText) screen.findViewById(ids[i])).setError(null);
        }
        screen.findViewById(button).performClick();
    }
}
