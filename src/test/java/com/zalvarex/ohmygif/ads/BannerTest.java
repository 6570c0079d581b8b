/*
 * Checks which banner the gallery footer shows: the first unit of the placement the server serves,
 * nothing for a premium session, and a local fallback when the placement fetch fails. It also
 * checks how failing units and refresh ticks move the banner between networks. MoPubView and
 * AdView have a static failing switch that tests flip, so tearDown turns both switches off and
 * restarts the server after every test.
 */
package com.zalvarex.ohmygif.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubView;
import com.ralledor.ohmygif.AppRun;
import com.ralledor.ohmygif.ui.MainGalleryUI;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygiffree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * Main menu started fresh for each test. Every gallery is opened from its gallery button.
     */
    private Activity menu;

    @Before
    public void setUp() throws Exception {
        menu = AppRun.start();
    }

    @After
    public void tearDown() {
        // The switches are static, so failures would otherwise leak into the next test.
        MoPubView.setFailing(false);
        AdView.setFailing(false);
        AppRun.startServer();
    }

    /** Taps the menu's gallery button and returns the gallery it opens. */
    private Activity openGallery() throws Exception {
        AppRun.click(menu.getWindow().getDecorView(), menu.getString(R.string.gallery));
        // The started intent is taken from AppRun's queue and opened as a full activity.
        return AppRun.open(AppRun.waitForStartedActivity());
    }

    /** Runs the main looper until the footer shows a banner, and returns its texts. */
    private static String banner(Activity gallery) {
        View foot = gallery.findViewById(R.id.foot);
        // Ads load asynchronously, so this polls the footer texts. The result is the list's
        // toString, for example "[MoPub mopub-banner-9]".
        AppRun.waitFor(() -> !AppRun.texts(foot).isEmpty());
        return AppRun.texts(foot).toString();
    }

    @Test
    public void galleryShowsTheFirstUnitOfTheServedPlacement() throws Exception {
        assertEquals("[MoPub mopub-banner-9]", banner(openGallery()));
    }

    @Test
    public void premiumUserGetsNoBanner() throws Exception {
        // With this user id set on the session, the gallery footer is expected to have no child
        // views at all.
        AccountService.AccountServiceProvider.getInstance(menu).getSession().setUserId(4999999L);
        assertEquals(0, ((ViewGroup) openGallery().findViewById(R.id.foot)).getChildCount());
    }

    @Test
    public void failedFetchFallsBackToTheLocalWaterfall() throws Exception {
        // Points the placement fetch at a missing path so the gallery must fall back to its
        // built-in waterfall, whose unit name differs from the served one.
        System.setProperty("ohmygif.server", AppRun.server.getBaseUrl() + "missing/");
        assertEquals("[MoPub ohmygif_banner_9]", banner(openGallery()));
    }

    @Test
    public void failingUnitMovesOnThenNoFillWaitsForTheNextTick() throws Exception {
        // With MoPub failing, its unit is skipped and the AdMob unit is shown.
        MoPubView.setFailing(true);
        Activity gallery = openGallery();
        assertEquals("[AdMob admob-banner-9]", banner(gallery));

        // All units fail on the refresh tick: the shown ad stays until the next tick loads one.
        AdView.setFailing(true);
        // Idling 31 seconds is relied on to pass one refresh tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("[AdMob admob-banner-9]", banner(gallery));
        MoPubView.setFailing(false);
        // Once MoPub works again, the next tick goes back to the first unit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("[MoPub mopub-banner-9]", banner(gallery));
    }

    @Test
    public void pausedGalleryStillInSightKeepsRefreshingItsBanner() throws Exception {
        AppRun.click(menu.getWindow().getDecorView(), menu.getString(R.string.gallery));
        // Built through a controller so the test can pause the gallery itself.
        ActivityController<MainGalleryUI> gallery = Robolectric.buildActivity(MainGalleryUI.class, AppRun.waitForStartedActivity()).setup();
        assertEquals("[MoPub mopub-banner-9]", banner(gallery.get()));

        // A dialog screen on top (e.g. the login) pauses the gallery without stopping it.
        gallery.pause();
        // Failing MoPub only after the pause: the switch to the AdMob unit proves a refresh still
        // ran while the gallery was paused.
        MoPubView.setFailing(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("[AdMob admob-banner-9]", banner(gallery.get()));
    }
}
