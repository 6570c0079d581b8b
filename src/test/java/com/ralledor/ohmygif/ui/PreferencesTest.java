/*
 * Drives the settings screen, PreferencesUI, under Robolectric. The tests reach it from the main
 * menu, check its rows and the intents and dialogs that its action rows start, toggle the category
 * checkboxes (including the adult one, which asks for the user's age first) and check that the
 * only-new option needs a login. Each test starts the app through AppRun and reads results back
 * from AppSettings, RankedGifList and the Robolectric shadows. The private helpers press dialog
 * buttons, read checkbox states and build row views, and each one drains the main looper so that
 * posted work has run before the test asserts.
 */
package com.ralledor.ohmygif.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralledor.ohmygif.AppRun;
import com.zalvarex.ohmygif.AppHelper;
import com.zalvarex.ohmygif.RankedGifList;
import com.zalvarex.ohmygif.storage.AppSettings;
import com.zalvarex.ohmygiffree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void menuOpensTheRowsAndACategoryChangeIsStoredAndReloadsTheLists() throws Exception {
        Activity menu = AppRun.start();
        AppRun.click(menu.getWindow().getDecorView(), menu.getString(R.string.settings));
        // The settings click only records an intent. Building the activity from that recorded
        // intent proves that the menu's button targets this screen, and setup() takes the activity
        // through create, start and resume.
        ActivityController<PreferencesUI> screen = Robolectric.buildActivity(PreferencesUI.class, AppRun.waitForStartedActivity()).setup();
        PreferencesUI prefs = screen.get();

        assertEquals("OhMyGif v1.0", prefs.findPreference("version_info").getTitle().toString());
        // The comments preference must not be in the hierarchy at all, so findPreference returns
        // null for it.
        assertNull(prefs.findPreference("allow_english_comments"));
        // Each listed row must show a drawable in its preference_icon view. The key is passed as
        // the assertion message, so a failure names the row.
        for (String key : new String[] {"categ_all", "onlynew", "offlinetoggle", "offlineconfig", "offline_size", "downloadpath", "share_app"}) {
            assertNotNull(key, ((ImageView) row(prefs, key).findViewById(R.id.preference_icon)).getDrawable());
        }
        AppRun.clickPreference(prefs, "share_app");
        Intent share = shadowOf(prefs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppHelper.getShareAppText(), share.getStringExtra(Intent.EXTRA_TEXT));
        AppRun.clickPreference(prefs, "rate_comment");
        assertEquals("market://details?id=com.zalvarex.ohmygiffree", shadowOf(prefs).getNextStartedActivity().getDataString());
        AppRun.clickPreference(prefs, "contact_zalvarex");
        // The contact row first shows a dialog, and only its positive button starts the chooser
        // that wraps a send intent.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(prefs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        AppRun.clickPreference(prefs, "legal");
        // The legal row shows a dialog whose content view is a WebView.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof WebView);

        // The current list instance is kept so that the wait below can tell when a different
        // instance has replaced it.
        RankedGifList ranked = RankedGifList.getInstance();
        AppRun.clickPreference(prefs, "categ_kids");
        // Clicking the kids row switches that category off, and the change is written straight
        // into AppSettings.
        assertFalse(AppSettings.getInstance().isKidsEnabled());
        // After pausing the screen, the test waits until getInstance() returns an object other
        // than the one kept above, which shows that the lists were rebuilt.
        screen.pause();
        AppRun.waitFor(() -> RankedGifList.getInstance() != ranked);
    }

    @Test
    public void lastCategoryStaysOnAndTheAdultOneAsksTheAgeFirst() throws Exception {
        AppRun.start();
        PreferencesUI prefs = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), PreferencesUI.class));
        // Each click toggles one category in turn. The asserts below then expect the last category
        // clicked to be checked and the stored mask to be 0x20.
        AppRun.clickPreference(prefs, "categ_all");
        AppRun.clickPreference(prefs, "categ_kids");
        AppRun.clickPreference(prefs, "categ_animals");
        AppRun.clickPreference(prefs, "categ_sports");
        assertTrue(checked(prefs, "categ_sports"));
        assertEquals(0x20, AppSettings.getInstance().getCategoryMask());

        // The adult category is not checked at once: a disclaimer dialog opens, and the box stays
        // unchecked until that dialog is answered.
        AppRun.clickPreference(prefs, "categ_sexy");
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(prefs.getString(R.string.disclaimer_over18_tittle), shadowOf(disclaimer).getTitle().toString());
        assertFalse(checked(prefs, "categ_sexy"));
        // Declining leaves the box unchecked and the stored user age at 0.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(checked(prefs, "categ_sexy"));
        assertEquals(0, AppSettings.getInstance().getUserAge());
        AppRun.clickPreference(prefs, "categ_sexy");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(checked(prefs, "categ_sexy"));
        assertEquals(1, AppSettings.getInstance().getUserAge());
        // Unchecking sports now succeeds while the adult category is checked, and the mask
        // afterwards is 4.
        AppRun.clickPreference(prefs, "categ_sports");
        assertFalse(checked(prefs, "categ_sports"));
        assertEquals(4, AppSettings.getInstance().getCategoryMask());
    }

    @Test
    public void onlyNewNeedsALogin() throws Exception {
        AppRun.start();
        // The screen is built directly, before any login, so the only-new row starts disabled and
        // both of its summaries show the login-needed text.
        ActivityController<PreferencesUI> screen = Robolectric.buildActivity(PreferencesUI.class).setup();
        CheckBoxPreference onlyNew = (CheckBoxPreference) screen.get().findPreference("onlynew");
        String needed = screen.get().getString(R.string.login_login_needed_for_that_preferences);
        assertFalse(onlyNew.isEnabled());
        assertEquals(needed, onlyNew.getSummaryOn().toString());
        assertEquals(needed, onlyNew.getSummaryOff().toString());

        AppRun.login("prefuser", "secret1");
        // After a pause and resume of the same screen, the same preference object is checked again
        // and must now be enabled.
        screen.pause().resume();
        assertTrue(onlyNew.isEnabled());
        // Once logged in, the row shows the off summary. One click switches it to the on summary
        // and stores the flag in AppSettings.
        assertTrue(AppRun.texts(row(screen.get(), "onlynew")).contains(screen.get().getString(R.string.preferences_hide_visited_summary_off)));
        AppRun.clickPreference(screen.get(), "onlynew");
        assertTrue(AppRun.texts(row(screen.get(), "onlynew")).contains(screen.get().getString(R.string.preferences_hide_visited_summary_on)));
        assertTrue(AppSettings.getInstance().isOnlyNew());
    }

    /**
     * Clicks a button of the newest alert dialog, then runs the main looper until it is idle, so
     * that anything the click posted has finished before the caller asserts.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast is unchecked, so only pass keys of checkbox rows.
     */
    private static boolean checked(PreferencesUI prefs, String key) {
        return ((CheckBoxPreference) prefs.findPreference(key)).isChecked();
    }

    /**
     * Drains the main looper first so that pending list updates are applied. It then has the
     * preference build a fresh row view under the screen's list instead of taking a view from the
     * list itself.
     */
    private static View row(PreferencesUI prefs, String key) {
        shadowOf(Looper.getMainLooper()).idle();
        return prefs.findPreference(key).getView(null, prefs.getListView());
    }
}
