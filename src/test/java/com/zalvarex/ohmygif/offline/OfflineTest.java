/*
 * Covers the offline store: filling it from the manager and watching it in the offline gallery,
 * setting its size and policy, cancelling a running download and emptying it. It also checks the
 * premium dialog that a free account gets instead. premiumMenu logs in a server user and replaces
 * the session id, keeping the server id in serverId. handIn uses that id to fetch store gifs as
 * the user and saves them as the store's items. Downloads run on other threads: holding blocks
 * them by locking every gif, and awaitingDownloads counts the threads waiting in preloadAll, which
 * together let a test catch the store mid-download.
 */
package com.zalvarex.ohmygif.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ralledor.ohmygif.AppRun;
import com.ralledor.ohmygif.ui.MainMenuVC;
import com.ralledor.ohmygif.ui.OfflineGalleryUI;
import com.ralledor.ohmygif.ui.OfflineManagerUI;
import com.ralledor.ohmygif.ui.PreferencesUI;
import com.zalvarex.ohmygif.GifItem;
import com.zalvarex.ohmygif.OfflineGifList;
import com.zalvarex.ohmygif.TrendingList;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.storage.LocalDatabase;
import com.zalvarex.ohmygif.storage.MediaCache;
import com.zalvarex.ohmygif.storage.AppSettings;
import com.zalvarex.ohmygiffree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    /**
     * Server-side user id, saved by premiumMenu before the session id is replaced. handIn needs it
     * for the fetch.
     */
    private long serverId;

    @Test
    public void refilledStoreIsWatchedInTheOfflineGallery() throws Exception {
        Activity menu = premiumMenu("offlinefill");
        AppRun.click(menu.getWindow().getDecorView(), menu.getString(R.string.offline));
        // Built through a controller so the gallery can be paused while the manager is in front
        // and resumed afterwards.
        ActivityController<OfflineGalleryUI> gallery = Robolectric.buildActivity(OfflineGalleryUI.class, AppRun.waitForStartedActivity()).setup();
        // An empty store shows the empty-gallery text first.
        AppRun.waitFor(() -> AppRun.texts(gallery.get().getWindow().getDecorView()).contains(menu.getString(R.string.errors_empty_gallery_text)));

        gallery.get().findViewById(R.id.button_menu).performClick();
        gallery.get().findViewById(R.id.options_manage_offline_store).performClick();
        gallery.pause();
        OfflineManagerUI manager = AppRun.open(AppRun.waitForStartedActivity());
        // Size item 1 is chosen before the refill, and the confirm message is expected to contain
        // 25, the size that item sets.
        choose(manager, R.id.offline_size_container, 1);
        // Five gifs handed in, so the progress reaches 5 out of 25 and all five count as new.
        handIn(5);
        manager.findViewById(R.id.button_refill_store).performClick();
        // answer returns the dialog's message from before the press. The spaces around 25 make the
        // match a whole number, not part of a longer one.
        assertTrue(answer(manager, "Ujsuak3FsKsosR", R.id.button_positive).contains(" 25 "));
        assertEquals(menu.getString(R.string.offline_store_downloading), ShadowToast.getTextOfLatestToast());
        // The progress label reads downloaded/size, for example 5/25.
        AppRun.waitFor(() -> label(manager, R.id.offline_pb_label).equals("5/25") && label(manager, R.id.offline_new_label).equals("5 new"));

        gallery.resume();
        // The title counts position/total within the store, so "1/5" means the first of the five
        // gifs is showing, and the player must be visible too.
        AppRun.waitFor(() -> label(gallery.get(), android.R.id.title).equals(menu.getString(R.string.offline_store) + " 1/5")
                && gallery.get().findViewById(R.id.video_player).isShown());
        assertFalse(gallery.get().findViewById(R.id.greenbutton).isShown());
        // Picking the offline filter (position = mode 5) made the store the active list.
        assertTrue(OfflineGifList.getInstance().isActive());
    }

    @Test
    public void managerSetsSizeAndPolicyCancelsAndEmpties() throws Exception {
        premiumMenu("offlinemanage");
        // Offline is switched on first, and then its settings entry opens the manager.
        PreferencesUI prefs = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), PreferencesUI.class));
        AppRun.clickPreference(prefs, "offlinetoggle");
        AppRun.clickPreference(prefs, "offlineconfig");
        OfflineManagerUI manager = AppRun.open(shadowOf(prefs).getNextStartedActivity());
        // Size item 2 is labelled "Up to 50 GIFs", and policy item 0 shows the first entry of
        // offline_store_policies.
        choose(manager, R.id.offline_size_container, 2);
        assertEquals("Up to 50 GIFs", label(manager, R.id.offline_label_size));
        choose(manager, R.id.offline_policy_container, 0);
        assertEquals(manager.getResources().getStringArray(R.array.offline_store_policies)[0], label(manager, R.id.offline_label_policy));
        // The clock moves five minutes on before a new menu is built, and that menu is expected to
        // hold the fragment under this tag.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        FragmentActivity resumed = Robolectric.buildActivity(MainMenuVC.class).setup().get();
        assertNotNull(resumed.getSupportFragmentManager().findFragmentByTag("ISda$fAA4gSdxD"));

        List<GifItem> gifs = handIn(5);
        // The trending list gets one more server gif, queried with quantity 1 and the fifth store
        // gif's timestamp.
        TrendingList.getInstance().getItems().addAll(AppRun.serverGifs("get_gifs.php", false, false, "quantity", "1",
                "date_timestamp", String.valueOf(gifs.get(4).getTimestamp())));
        // Baseline count of waiting store threads, so later checks compare against it and not
        // against zero.
        long awaiting = awaitingDownloads();
        // Every gif stays locked for the whole body, so downloads started by the refill wait and
        // the store stays in its downloading state.
        holding(gifs, 0, () -> {
            manager.findViewById(R.id.button_refill_store).performClick();
            answer(manager, "Ujsuak3FsKsosR", R.id.button_positive);
            // Waiting threads above the baseline, together with the button reading "downloading",
            // show that the refill started.
            AppRun.waitFor(() -> awaitingDownloads() > awaiting
                    && label(manager, R.id.button_refill_store).equals(manager.getString(R.string.downloading)));
            // A second refill during the download is refused with the already-downloading message.
            manager.findViewById(R.id.button_refill_store).performClick();
            assertEquals(manager.getString(R.string.offline_store_already_downloading), answer(manager, "Ujsuak3FsKsosR", R.id.button_positive));
            // While downloading, the empty button acts as cancel, and confirming it turns the
            // label back.
            assertEquals(manager.getString(R.string.cancel), label(manager, R.id.button_empty_store));
            manager.findViewById(R.id.button_empty_store).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.waitFor(() -> label(manager, R.id.button_empty_store).equals(manager.getString(R.string.offline_empty_store)));
        });
        // Once the locks are released, the waiting threads end and the count returns to the
        // baseline.
        AppRun.waitFor(() -> awaitingDownloads() == awaiting);
        // Cancelling left fewer than all five gifs checked.
        assertTrue(OfflineGifList.getInstance().countChecked() < gifs.size());

        manager.findViewById(R.id.button_empty_store).performClick();
        // A different tag from the refill dialog's; confirming it empties the store.
        answer(manager, "UjauMdiks2Fa3fs", R.id.button_positive);
        AppRun.waitFor(() -> label(manager, R.id.offline_new_label).equals("0 new"));
        assertEquals(0, OfflineGifList.getInstance().size());
        // Emptying clears the list, the database rows and each gif's cached file.
        assertEquals(0, LocalDatabase.getInstance().getOfflineImages().size());
        for (GifItem gif : gifs) {
            assertFalse(new File(MediaCache.getCacheDir(), MediaCache.fileNameOf(gif.getFileName(), true)).exists());
        }

        handIn(5);
        // After a refill, size item 0 turns offline off, which is expected to clear the items and
        // the enabled flag.
        choose(manager, R.id.offline_size_container, 0);
        AppRun.waitFor(() -> OfflineGifList.getInstance().size() == 0);
        assertEquals(manager.getString(R.string.disabled), label(manager, R.id.offline_label_size));
        assertFalse(AppSettings.getInstance().isOfflineEnabled());
    }

    @Test
    public void freeBuildShowsThePremiumDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stored preferences ask for offline with size 50, yet after a start AppSettings
        // reports size 0 and policy 3.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("offlinetoggle", true).putString("offline_size", "50").commit();
        FragmentActivity menu = (FragmentActivity) AppRun.start();
        assertEquals(0, AppSettings.getInstance().getOfflineSize());
        assertEquals(3, AppSettings.getInstance().getOfflinePolicy());

        // A free server user tapping offline gets the fragment under this tag and no new activity.
        AppRun.login("freeuser", "secret1");
        AppRun.click(menu.getWindow().getDecorView(), menu.getString(R.string.offline));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(menu.getSupportFragmentManager().findFragmentByTag("sa7d89&&&2"));
        assertNull(shadowOf(app).getNextStartedActivity());

        PreferencesUI prefs = AppRun.open(new Intent(app, PreferencesUI.class));
        // Toggling offline in the preferences shows the premium-needed alert, leaves the toggle
        // unchecked and keeps the config entry disabled.
        AppRun.clickPreference(prefs, "offlinetoggle");
        assertEquals(app.getString(R.string.premium_needed_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(((CheckBoxPreference) prefs.findPreference("offlinetoggle")).isChecked());
        assertFalse(prefs.findPreference("offlineconfig").isEnabled());
    }

    /** A logged-in server user whose session then carries a legacy id (premium in this build). */
    private Activity premiumMenu(String user) throws Exception {
        // The storage state is set before AppRun.start so the app sees it mounted from launch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity menu = AppRun.start();
        AccountService account = AppRun.login(user, "secret1");
        // The server id is kept before the next line overwrites it.
        serverId = account.getSession().getUserId();
        account.getSession().setUserId(4242L);
        return menu;
    }

    /** What a fetch of the store gives once past the signature check, stored as reloadItems does. */
    private List<GifItem> handIn(int count) {
        // Fetches count gifs from the offline endpoint as the saved server user, new ones only.
        // The two boolean flags are passed as they stand.
        List<GifItem> gifs = AppRun.serverGifs("get_gifs_offline.php", true, false, "quantity", String.valueOf(count),
                "only_new", "1", "user_id", String.valueOf(serverId), "user_pass", "secret1");
        // The items are added and saved directly, without going through the store's own fetch.
        OfflineGifList.getInstance().getItems().addAll(gifs);
        OfflineGifList.getInstance().saveItems();
        return gifs;
    }

    /** Runs body while the downloads of gifs cannot start, as on a slow connection. */
    private static void holding(List<GifItem> gifs, int i, Runnable body) {
        // The recursion takes each gif's monitor in turn and runs body only inside all of them,
        // releasing them in reverse as it unwinds. An empty list runs body with no lock held.
        if (i == gifs.size()) {
            body.run();
        } else {
            synchronized (gifs.get(i)) {
                holding(gifs, i + 1, body);
            }
        }
    }

    /** Threads of the store waiting in preloadAll for their downloads. */
    private static long awaitingDownloads() {
        // Counts every thread in WAITING whose stack has a frame whose text contains
        // OfflineGifList.preloadAll.
        return Thread.getAllStackTraces().entrySet().stream().filter(t -> t.getKey().getState() == Thread.State.WAITING
                && Arrays.stream(t.getValue()).anyMatch(f -> f.toString().contains("OfflineGifList.preloadAll"))).count();
    }

    private static void choose(Activity screen, int row, int item) {
        // Opens the row's choice dialog, clicks item and idles so the choice is applied before the
        // caller reads labels.
        screen.findViewById(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses button in the dialog shown under tag, and returns the message it showed. */
    private static String answer(FragmentActivity screen, String tag, int button) {
        // Idles first so the dialog fragment is attached, and again after the click so its action
        // runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        String message = label(dialog.getView(), R.id.message);
        dialog.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static String label(Activity screen, int id) {
        return label(screen.getWindow().getDecorView(), id);
    }

    /**
     * Throws a ClassCastException if the view under id is not a TextView.
     */
    private static String label(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
