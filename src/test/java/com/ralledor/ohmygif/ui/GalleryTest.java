/*
 * Drives the trending gallery against the local server's GIF list. It covers moving between items
 * with buttons and swipes, the empty-list message, and voting with and without a login or network.
 * It also covers sharing, comments, and the favourites, downloads and reports of the options menu,
 * plus copying a cached video on download. Each test starts the app, puts the server's items into
 * TrendingList and taps the gallery button. The helpers read views by id and poll conditions while
 * the main looper's clock moves on 100 ms per round.
 */
package com.ralledor.ohmygif.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralledor.ohmygif.AppRun;
import com.zalvarex.common.net.HttpPoster;
import com.zalvarex.ohmygif.AppHelper;
import com.zalvarex.ohmygif.GifFilterManager;
import com.zalvarex.ohmygif.GifItem;
import com.zalvarex.ohmygif.ReportDialog;
import com.zalvarex.ohmygif.TrendingList;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.storage.LocalDatabase;
import com.zalvarex.ohmygif.storage.MediaCache;
import com.zalvarex.ohmygif.storage.OhMyGifApi;
import com.zalvarex.ohmygiffree.R;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The trending gallery (main menu "gallery") showing the items of the server's get_gifs.php. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The gallery activity opened by open, read by every view helper.
     */
    private MainGalleryUI gallery;

    @Test
    public void watchingAndMovingThroughTheGallery() throws Exception {
        open();
        // Until its video is in the cache (storage not mounted yet) the item shows its progress.
        assertEquals(View.VISIBLE, visibility(R.id.progress_video_load));
        // Mounting storage lets the cache write the video, after which the player is shown in
        // place of the progress view.
        showVideo();
        // The player is given the cached file's path, named after the item, inside the cache
        // directory.
        assertEquals(new File(MediaCache.getCacheDir(), "cat_jump").getPath(),
                shadowOf((VideoView) view(R.id.video_player)).getVideoURIString());
        // The vote labels show the server's counts for the first item.
        assertEquals("77%", text(R.id.votes_label_percent));
        assertEquals("(40)", text(R.id.votes_label_total));
        // The first item shows no previous button.
        assertEquals(View.INVISIBLE, visibility(R.id.button_previous));

        // Counts the more-images broadcasts before moving, so that a request for more items made
        // near the end can be seen.
        int asked = moreAsked();
        click(R.id.button_next);
        // Ids from 7001 on follow the server's list order; next moves one item forward.
        assertEquals(7002, current());
        assertEquals(View.VISIBLE, visibility(R.id.button_previous));
        // A swipe from 0.9 to 0.1 of the width moves forward, and the opposite swipe moves back.
        fling(0.9f, 0.1f);
        assertEquals(7003, current());
        fling(0.1f, 0.9f);
        assertEquals(7002, current());
        click(R.id.button_previous);
        assertEquals(7001, current());
        // From 7001, nine taps on next reach 7010, the last item, where next becomes hidden.
        for (int i = 0; i < 9; i++) {
            click(R.id.button_next);
        }
        assertEquals(7010, current());
        waitVisibility(R.id.button_next, View.INVISIBLE);
        // Reaching the end sent at least one more broadcast than before.
        assertTrue(moreAsked() > asked);
    }

    @Test
    public void anEmptyGalleryShowsItsMessage() throws Exception {
        // With this empty category filter the gallery gets no items and shows its loading-error
        // text.
        open("category", "{}");
        waitVisibility(R.id.label_gallery_message, View.VISIBLE);
        assertEquals(gallery.getString(R.string.comment_error_loading), text(R.id.label_gallery_message));
    }

    @Test
    public void votingNeedsALoginAndANetworkAndCountsOnce() throws Exception {
        open("category", "{\"violent\":1}");
        showVideo();
        click(R.id.greenbutton);
        // Voting without a session starts LoginUI instead of sending the vote.
        assertEquals(LoginUI.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        AccountService account = AppRun.login("galleryvoter", "secret1");
        ConnectivityManager network = (ConnectivityManager) gallery.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With the active network cleared, the app reports an offline vote; the saved network info
        // is restored afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        click(R.id.redbutton);
        assertToast(R.string.vote_error_vote_offline);
        shadowOf(network).setActiveNetworkInfo(online);

        // 7005 bike_crash: 33 of 64 votes positive.
        click(R.id.greenbutton);
        // The sent vote hides the button. One more positive vote gives 34 of 65, which is 52.3%,
        // shown rounded as 52%, and the total becomes 65.
        waitVisibility(R.id.greenbutton, View.INVISIBLE);
        assertEquals("52%", text(R.id.votes_label_percent));
        assertEquals("(65)", text(R.id.votes_label_total));
        assertToast(R.string.vote_vote_sent);

        // This user voted 7011 elsewhere, so the server refuses the vote.
        final String user = String.valueOf(account.getSession().getUserId());
        OhMyGifApi.rateGif(Long.valueOf(user), "secret1", 7011, 1);
        click(R.id.button_next);
        showVideo();
        click(R.id.redbutton);
        waitVisibility(R.id.redbutton, View.INVISIBLE);
        assertToast(R.string.vote_image_already_voted);
        // A refused vote still hides the button and leaves the total as the server reports it.
        assertEquals("(200)", text(R.id.votes_label_total));

        // Both were seen while logged in (7005 on the way back) and the upload sends them.
        click(R.id.button_previous);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Each round uploads the pending views with true and then reads the
                // registered-user list; the visited flags of the first two items must add up to 2,
                // so both are marked.
                AppHelper.uploadPending(true);
                JSONArray gifs = new JSONObject(HttpPoster.postForm(AppRun.server.getBaseUrl() + "get_gifs_registered.php",
                        Arrays.asList(new BasicNameValuePair("user_id", user), new BasicNameValuePair("user_pass", "secret1"),
                                new BasicNameValuePair("category", "{\"violent\":1}")))).getJSONArray("gifs");
                return gifs.getJSONObject(0).getInt("visited") + gifs.getJSONObject(1).getInt("visited") == 2;
            }
        });
    }

    @Test
    public void sharingCommentsAndTheOptionsMenu() throws Exception {
        open("category", "{\"sexy\":1}");
        showVideo();
        AppRun.login("galleryuser", "secret2");
        // Read after the video shows, so it is the item that the options act on.
        final GifItem item = GifFilterManager.getInstance().getCurrentItem();
        click(R.id.button_share);
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppHelper.getShareComicText(item), share.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.button_comments);
        Intent comments = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CommentsUI.class.getName(), comments.getComponent().getClassName());
        // The comments screen gets the item's image id, 7006 here, under the intent's extra key.
        assertEquals(7006, comments.getLongExtra("IkIHtVGTRgtsbnauy2", 0));

        menu(R.id.options_add_favorites);
        assertToast(R.string.favorites_added_favorites);
        // Adding a favourite writes the full file and its _mini thumbnail into the favourites
        // directory; waitFile waits until each one has content.
        waitFile(new File(MediaCache.getFavoritesDir(), "beach_run"));
        waitFile(new File(MediaCache.getFavoritesDir(), "beach_run_mini"));
        assertTrue(LocalDatabase.getInstance().getFavorites().contains(item));
        menu(R.id.options_remove_favorites);
        assertToast(R.string.favorites_removed_favorited);
        // The removal from the database is polled rather than asserted at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !LocalDatabase.getInstance().getFavorites().contains(item);
            }
        });

        // Saved into the download folder of the preferences, as the toast says.
        String folder = Environment.getExternalStorageDirectory() + "/Saved/";
        // commit writes the preference synchronously, before the menu reads it.
        PreferenceManager.getDefaultSharedPreferences(gallery).edit().putString("downloadpath", folder).commit();
        String[] saved = {"beach_run.gif", "beach_run.mp4"};
        // Dialog item 0 saves a .gif and item 1 an .mp4, matching saved by index.
        for (int format = 0; format < 2; format++) {
            menu(R.id.options_download);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(format);
            // The toast names the folder that the file is saved to.
            assertEquals(gallery.getString(R.string.toast_downloading) + ":\n" + folder, ShadowToast.getTextOfLatestToast());
            waitFile(new File(folder, saved[format]));
        }

        // The first report is accepted; the same report sent a second time gets the
        // already-reported answer.
        for (int answer : new int[] {R.string.image_report_sent, R.string.image_report_error_already_reported}) {
            // The report dialog is found by its fragment tag and confirmed with its positive
            // button.
            menu(R.id.options_report);
            ((ReportDialog) gallery.getSupportFragmentManager().findFragmentByTag("uikmIkafdoksag9a"))
                    .getView().findViewById(R.id.button_positive).performClick();
            final String toast = gallery.getString(answer);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return toast.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        }
    }

    @Test
    public void aCachedVideoIsCopiedIntoTheDownloadFolder() throws Exception {
        AppRun.start();
        // Storage is mounted after the start and before any path is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String folder = Environment.getExternalStorageDirectory() + "/Saved/";
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("downloadpath", folder).commit();
        GifItem item = AppRun.serverGifs("get_gifs.php", false, false).get(0);
        new File(MediaCache.getFavoritesDir()).mkdirs();
        // Three bytes are written under the item's file name in the favourites directory, so a
        // result of exactly 3 bytes shows that download copied this file rather than fetching the
        // video.
        java.nio.file.Files.write(new File(MediaCache.getFavoritesDir(), "cat_jump").toPath(), new byte[] {1, 2, 3});
        item.download(MediaCache.getOhMyGifDir());
        assertEquals(3, new File(folder, "cat_jump.mp4").length());
    }

    /** Main menu, the items handed to the trending list, then the "gallery" button. */
    private void open(String... fields) throws Exception {
        Activity menu = AppRun.start();
        // The items go straight into the trending list before the gallery opens, so it starts with
        // them.
        TrendingList.getInstance().getItems().addAll(AppRun.serverGifs("get_gifs.php", false, false, fields));
        ArrayList<View> found = new ArrayList<>();
        // Finds the views showing the gallery label, then climbs from the first one to an ancestor
        // with a click listener.
        menu.getWindow().getDecorView().findViewsWithText(found, menu.getString(R.string.gallery), View.FIND_VIEWS_WITH_TEXT);
        View button = found.get(0);
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        button.performClick();
        gallery = AppRun.open(AppRun.waitForStartedActivity());
    }

    private void showVideo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        waitVisibility(R.id.video_player, View.VISIBLE);
    }

    private void menu(int option) {
        click(R.id.button_menu);
        // A second of looper time lets the menu open before the option's visibility is checked,
        // and after the click lets the option's work post its results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, visibility(option));
        view(option).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        view(id).performClick();
    }

    private int visibility(int id) {
        return view(id).getVisibility();
    }

    private void assertToast(int text) {
        assertEquals(gallery.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private View view(int id) {
        return gallery.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static long current() {
        return GifFilterManager.getInstance().getCurrentItem().getImageId();
    }

    private static int moreAsked() {
        int count = 0;
        // A copy: the app's threads go on broadcasting while this counts.
        for (Object intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray()) {
            // Counts only the more-images-available action among all the broadcasts sent.
            count += "com.zalvarex.ohmygif.moreimagesavailable".equals(((Intent) intent).getAction()) ? 1 : 0;
        }
        return count;
    }

    /** A quick horizontal swipe across the middle of the video area, between fractions of its width. */
    private void fling(float from, float to) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View area = view(R.id.gallery_content);
        // y is the vertical middle of the area, and x positions are fractions of its width: 0.9 to
        // 0.1 on a 1000 px area runs from 900 through 500 to 100.
        float y = area.getTop() + area.getHeight() / 2f, w = area.getWidth();
        long t = SystemClock.uptimeMillis();
        // Down, move and up 20 ms apart make the gesture quick enough to count as a swipe.
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * (from + to) / 2, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, w * to, y, 0));
    }

    private void waitVisibility(final int id, final int visibility) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return visibility(id) == visibility;
            }
        });
    }

    private static void waitFile(final File file) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // length is 0 both for a missing file and for an empty one, so this waits for
                // content.
                return file.length() > 0;
            }
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10 s wall-clock limit, half of AppRun.waitFor's, which fails with timed out.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // As in AppRun.waitWithClock, each round advances looper time by 100 ms and then
            // sleeps 20 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppRun.sleep(20);
        }
    }
}
