/*
 * Drives the login screen opened from the main menu against the local test server. It checks the
 * welcome toast, the stored credentials, how the menu reacts to the login result, the check on
 * empty fields and the wrong-password error. setUp restarts and resets the shared AppRun state,
 * then runs the loading screen once. It builds the menu from the activity that the loading screen
 * starts, so each test begins from the menu a launch would show. openLoginFromMenu returns the
 * for-result intent the menu fires, and submit fills both fields and taps the login button.
 */
package com.zalvarex.ohmygif.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralledor.ohmygif.AppRun;
import com.ralledor.ohmygif.ui.LoadingScreenUI;
import com.ralledor.ohmygif.ui.LoginUI;
import com.ralledor.ohmygif.ui.MainMenuVC;
import com.ralledor.ohmygif.ui.MyAccountUI;
import com.zalvarex.ohmygif.storage.OhMyGifApi;
import com.zalvarex.ohmygif.storage.AppSettings;
import com.zalvarex.ohmygiffree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Logging in from the main menu's "account" option against the local server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Controller kept so the tests can drive the menu's lifecycle by hand, for example stopping
     * and restarting it around the delivery of the login result.
     */
    private ActivityController<MainMenuVC> menu;

    @Before
    public void setUp() throws Exception {
        // The server starts before the reset, and the loading screen has to run before the menu,
        // because the menu is built from the intent that AppRun.waitForStartedActivity collects
        // afterwards.
        AppRun.startServer();
        AppRun.reset();
        Robolectric.buildActivity(LoadingScreenUI.class).setup();
        menu = Robolectric.buildActivity(MainMenuVC.class, AppRun.waitForStartedActivity()).setup();
    }

    @Test
    public void accountFromTheMenuLogsInAndOpensMyAccount() throws Exception {
        // The messages are set before the menu later resumes, so the resumed menu is expected to
        // show the first text and open the link when its title is tapped.
        AppRun.server.setMessages("News from the server", "Noticias del servidor", "https://www.example.com/news");
        // Registers the account straight through the API so the login typed in the UI has an
        // account to match.
        OhMyGifApi.register("lena", "secret1", "lena@mail.example", 1);
        IntentForResult login = openLoginFromMenu();
        LoginUI screen = AppRun.open(login.intent);

        submit(screen, "lena", "secret1");
        // The screen finishing is the sign that the server accepted the login, and the toast and
        // settings checks below depend on it.
        AppRun.waitFor(screen::isFinishing);

        assertEquals(screen.getString(R.string.login_welcome) + " lena", ShadowToast.getTextOfLatestToast());
        assertEquals("lena secret1", AppSettings.getInstance().getLogin() + " " + AppSettings.getInstance().getPassword());
        // The menu is stopped before the result arrives and restarted after it. receiveResult
        // passes on the login screen's own result code, not a fixed one.
        menu.pause().stop();
        shadowOf(menu.get()).receiveResult(login.intent, shadowOf(screen).getResultCode(), null);
        menu.restart().start().resume();
        // A successful login is expected to lead straight on to the account screen the menu asked
        // for.
        assertEquals(MyAccountUI.class.getName(),
                shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("News from the server", ((TextView) menu.get().findViewById(R.id.server_message)).getText().toString());
        // Tapping the title area that holds the message must start a VIEW intent with the link the
        // server supplied.
        menu.get().findViewById(R.id.mm_title_plus_message).performClick();
        Intent link = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/news", link.getAction() + " " + link.getData());
    }

    @Test
    public void wrongPasswordShowsItsErrorAndAnEmptyFieldSendsNothing() throws Exception {
        OhMyGifApi.register("mira", "secret1", "mira@mail.example", 1);
        LoginUI screen = AppRun.open(openLoginFromMenu().intent);
        EditText password = (EditText) screen.findViewById(R.id.input_password);

        // An empty user first, then an empty password, and both are rejected before anything is
        // sent.
        for (String[] fields : new String[][] {{"", "secret1"}, {"mira", ""}}) {
            submit(screen, fields[0], fields[1]);
            // A sent login hides the button at once until its answer comes.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.button_login).getVisibility());
        }
        // Empty fields leave no error on the password field, so the error checked below can only
        // come from the server's answer.
        assertNull(password.getError());

        submit(screen, "mira", "wrong11");
        // The wrong-password error arrives asynchronously, so the test polls until the field
        // carries one.
        AppRun.waitFor(() -> password.getError() != null);
        assertEquals(screen.getString(R.string.login_wrong_auth), password.getError().toString());
        // A failed login keeps the screen open for another try.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void phoneWithAnImeiButNoAndroidIdLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted and a device id set while ANDROID_ID is cleared, so any device
        // identifier the login reads can only come from the telephony service.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // There is no further assertion, so the test relies on AppRun.login itself to carry out
        // the login under this device setup.
        AppRun.login("imei", "secret1");
    }

    /** Turns the menu to its second page and taps "account", which needs a login. */
    private IntentForResult openLoginFromMenu() {
        // The decor view is used so that the text search in AppRun.click covers the whole window.
        // The second pager-indicator child turns to the page that holds the account entry.
        View root = menu.get().getWindow().getDecorView();
        ((ViewGroup) root.findViewById(R.id.container_pager_indicator)).getChildAt(1).performClick();
        AppRun.click(root, menu.get().getString(R.string.menu_account));
        // The menu starts the login for a result, so it is read from the for-result queue and
        // returned whole, which lets the test answer it later.
        IntentForResult login = shadowOf(menu.get()).getNextStartedActivityForResult();
        assertEquals(LoginUI.class.getName(), login.intent.getComponent().getClassName());
        return login;
    }

    /**
     * Both fields are set even when empty, overwriting any earlier attempt, before the button is
     * clicked.
     */
    private static void submit(Activity screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.input_username)).setText(user);
        ((EditText) screen.findViewById(R.id.input_password)).setText(password);
        screen.findViewById(R.id.button_login).performClick();
    }
}
