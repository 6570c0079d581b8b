/*
 * Drives the app end to end under Robolectric against a local AppServer. startServer and reset
 * give each test a fresh server and cleared singletons; start launches the splash and opens
 * whatever activity it starts next. The wait helpers pump the main looper while background threads
 * finish. The server field is shared across tests in the class loader, and its URL reaches the app
 * through the ohmygif.server system property. The remaining helpers post to the server directly,
 * log in, tap preferences or labelled views, and collect the visible texts.
 */
package com.ralledor.ohmygif;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralledor.ohmygif.ui.LoadingScreenUI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.zalvarex.common.net.HttpPoster;
import com.zalvarex.ohmygif.GifItem;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.storage.OhMyGifApi;

import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import server.AppServer;

/** Test helper: the local server, and the app driven as its user starts it. */
public final class AppRun {

    /**
     * Kept across tests; startServer replaces it when the running application changes.
     */
    public static AppServer server;
    /**
     * The application the current server was started for, compared by identity to detect a new
     * test.
     */
    private static android.app.Application serverOwner;

    private AppRun() {
    }

    /**
     * Starts the replacement server afresh once per test (each test has its own application), so
     * that no test sees another's users and votes, and points the app at it. It keeps the first
     * port: the app fixes its URLs once.
     */
    public static AppServer startServer() {
        if (server == null || serverOwner != RuntimeEnvironment.getApplication()) {
            // Port 0 on the first start lets the server choose a port. Later restarts reuse the
            // old server's port, so the URLs the app fixed earlier still reach the new server.
            int port = server == null ? 0 : java.net.URI.create(server.getBaseUrl()).getPort();
            if (server != null) {
                server.stop();
            }
            server = AppServer.start(port);
            serverOwner = RuntimeEnvironment.getApplication();
        }
        // Set on every call, even when the existing server is kept.
        System.setProperty("ohmygif.server", server.getBaseUrl());
        return server;
    }

    /**
     * Forgets the app's singletons, which would otherwise outlive the application of an earlier
     * test in this class loader.
     */
    public static void reset() throws Exception {
        // Robolectric keeps an earlier test's external storage while its directory is not yet deleted.
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-cache"));
        // Each named class must declare a static field called instance; a missing class or field
        // throws, and reset fails as a whole.
        String[] owners = {"com.zalvarex.stats.StatsManager", "com.zalvarex.ohmygif.OfflineGifList",
                "com.zalvarex.ohmygif.ranking.RankingProvider", "com.zalvarex.ohmygif.RankedGifList",
                "com.zalvarex.ohmygif.account.AccountService$AccountServiceProvider",
                "com.zalvarex.ohmygif.GifFilterManager", "com.zalvarex.ohmygif.storage.LocalDatabase",
                "com.zalvarex.ohmygif.storage.AppSettings", "com.zalvarex.ohmygif.data.ContentRepository",
                "com.zalvarex.ohmygif.TrendingList", "com.zalvarex.ohmygif.FavoritesList",
                "com.zalvarex.ohmygif.GifItemCache", "com.zalvarex.ohmygif.ads.AdWaterfallConfig",
                "com.zalvarex.ohmygif.billing.BillingConfig"};
        for (String owner : owners) {
            // Setting each static instance field to null drops the object that an earlier test
            // left there.
            Field field = Class.forName(owner).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * The items that the app's own parser makes from the server's reply at endpoint (e.g.
     * "get_gifs.php"): what a fetch gives once past the signature check, which stays in force.
     */
    public static Vector<GifItem> serverGifs(String endpoint, boolean toFavs, boolean topDaily, String... fields) {
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        // fields alternates names and values, so ("quantity", "3") makes one pair; an odd count
        // throws on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        // The raw reply text goes straight into the app's own parseGifs, so the test gets the same
        // items that a fetch in the app would.
        return OhMyGifApi.parseGifs(HttpPoster.postForm(server.getBaseUrl() + endpoint, params), 20,
                toFavs, topDaily, true);
    }

    /** Registers user on the server and logs in through the app's account service. */
    public static AccountService login(String user, String password) {
        // The registration result is not checked; only the login decides success.
        OhMyGifApi.register(user, password, user + "@mail.example", 1);
        // Uses the provider whose instance reset clears between tests.
        AccountService account = AccountService.AccountServiceProvider.getInstance(RuntimeEnvironment.getApplication());
        if (!account.login(user, password).isOk()) {
            throw new AssertionError("login failed for " + user);
        }
        return account;
    }

    /** Runs the main looper until condition holds; fails after 20 s. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Wall-clock deadline, because idle here runs only the tasks already due and does not move
        // the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The message lists the app threads that are still running, to show what the wait
                // was stuck on.
                throw new AssertionError("condition not met in 20 s" + TestApp.appThreads());
            }
            // Each round runs the main-looper tasks that are due, then sleeps 20 ms so background
            // threads can post more.
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** Waits for condition while the main looper's clock moves on (the galleries poll every 400 ms). */
    public static void waitWithClock(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            // Advancing the looper clock by 100 ms each round runs delayed posts; a 400 ms gallery
            // poll fires about every fourth round.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper until the app starts another activity, and returns its intent. */
    public static Intent waitForStartedActivity() {
        // The one-element array lets the lambda store the intent it found, because captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Launches the splash, lets it finish and returns the activity it opens, set up. */
    public static Activity start() throws Exception {
        // The server property is set and the singletons are cleared before the splash creates
        // anything.
        startServer();
        reset();
        Robolectric.buildActivity(LoadingScreenUI.class).setup();
        return open(waitForStartedActivity());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The activity class is read from the intent's component and built with that same intent,
        // so its extras arrive. An intent without an explicit component throws here.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the row of the preference with key in a preference screen's list. */
    public static void clickPreference(android.preference.PreferenceActivity screen, String key) {
        // Idles first so that pending posts have run before the list is scanned.
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Assumes every adapter item is a Preference; the tap is sent with the row view built
            // fresh from the adapter.
            if (key.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Clicks the first view under root that shows label (or its clickable parent), as a tap. */
    public static boolean click(View root, String label) {
        // On a text match, the nearest view with a click listener, starting at root and going up
        // through its parents, is clicked, and its performClick result is returned.
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            for (View v = root; v != null; v = (View) v.getParent()) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        // Depth-first over the children, stopping at the first successful click; a root that is
        // not a group ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (click(((ViewGroup) root).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the visible TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not visible hides its whole subtree, so nothing beneath it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
