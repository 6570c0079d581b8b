/*
 * Runs against the local test server and covers work the app does away from a visible screen. This
 * includes what is uploaded when a screen goes to the background, the periodic login check, the
 * hand-over to the shutdown screen when the server reports the service finished, the splash's
 * report of unlicensed retries, and billing through a store service registered on the simulated
 * device. setUp starts the server, resets the app and zeroes two static fields by reflection, and
 * tearDown clears the server's finished flag. post and gif read the server's own replies, so the
 * tests check what actually arrived there.
 */
package com.zalvarex.ohmygif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Looper;

import com.ralledor.ohmygif.App;
import com.ralledor.ohmygif.AppRun;
import com.ralledor.ohmygif.ui.LoadingScreenUI;
import com.ralledor.ohmygif.ui.MainMenuVC;
import com.ralledor.ohmygif.ui.MyAccountUI;
import com.ralledor.ohmygif.ui.PreferencesUI;
import com.ralledor.ohmygif.ui.ShutdownActivity;
import com.zalvarex.c.flow.LoginController;
import com.zalvarex.billing.BillingService;
import com.zalvarex.billing.result.ActionStatus;
import com.zalvarex.billing.result.PayloadStatus;
import com.zalvarex.common.net.HttpPoster;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.billing.BillingConfig;
import com.zalvarex.ohmygif.storage.LocalDatabase;
import com.zalvarex.ohmygif.storage.PeriodicSync;
import com.zalvarex.ohmygif.storage.AppSettings;
import com.zalvarex.ohmygiffree.R;
import com.zalvarex.stats.StatsManager;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        AppRun.reset();
        // Counters that earlier tests in this class loader leave behind.
        setStatic(App.class, "startedActivities", 0);
        setStatic(PeriodicSync.class, "lastCheckTime", 0L);
    }

    @After
    public void tearDown() {
        // Undoes the setFinished(true) made by the shutdown test. The server is reached through a
        // static field on AppRun, so the flag would otherwise carry into later tests.
        AppRun.server.setFinished(false);
    }

    /**
     * Reflection reaches private fields. Passing null as the target works only because these
     * fields are static.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The server's reply to a form post. */
    private static JSONObject post(String endpoint, String... fields) {
        // fields alternate between name and value, so they must come in pairs; an odd count makes
        // fields[i + 1] run past the end of the array.
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        for (int i = 0; i < fields.length; i += 2) {
            params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        try {
            return new JSONObject(HttpPoster.postForm(AppRun.server.getBaseUrl() + endpoint, params));
        } catch (Exception e) {
            // Network and JSON failures are rethrown as AssertionError, so callers, including
            // lambdas inside waits, need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** The entry of the reply's GIF list with that id, or an empty one. */
    private static JSONObject gif(JSONObject reply, long id) {
        JSONArray gifs = reply.optJSONArray("gifs");
        for (int i = 0; i < gifs.length(); i++) {
            // optLong reads a missing gif_id as 0, so only entries that carry the id can match.
            if (gifs.optJSONObject(i).optLong("gif_id") == id) {
                return gifs.optJSONObject(i);
            }
        }
        // An empty object lets callers chain optInt or has and get 0 or false instead of checking
        // for null.
        return new JSONObject();
    }

    @Test
    public void goingToTheBackgroundSendsStatsSeenGifsAndFavourites() throws Exception {
        // The session's user id is kept as text because it goes both into form fields and into the
        // JSON packets below.
        String id = String.valueOf(AppRun.login("backgrounder", "secret1").getSession().getUserId());
        Vector<GifItem> gifs = AppRun.serverGifs("get_gifs.php", false, false, "quantity", "2");
        long seen = gifs.get(0).getImageId(), favourite = gifs.get(1).getImageId();
        // A stat, a visited GIF and a favourite are recorded locally, so each kind of data has
        // something to upload.
        StatsManager.getInstance().updateStat(900, 4, true, false, false);
        LocalDatabase.getInstance().markImageVisited(seen);
        FavoritesList.getInstance().addFavorite(gifs.get(1));

        // Pausing and stopping a screen puts the app in the background, which is what this test
        // expects to trigger the uploads.
        Robolectric.buildActivity(PreferencesUI.class).setup().pause().stop();

        // This is an unclosed JSON prefix: one use closes it straight away, and the other adds
        // empty insert and delete lists before closing it.
        String user = "{\"user_id\":" + id + ",\"user_pass\":\"secret1\"";
        // All four checks must hold in the same pass. The server holds s900 at 4, the seen GIF is
        // marked visited for this user, the local visited list is empty, and the favourites reply
        // lists the favourite with its url. The near-empty packets are posted to read back what
        // the server holds.
        AppRun.waitFor(() -> post("update_stats.php", "statsPacket", user + "}").optInt("s900") == 4
                && gif(post("get_gifs_registered.php", "user_id", id, "user_pass", "secret1", "quantity", "50"), seen)
                        .optInt("visited") == 1
                && LocalDatabase.getInstance().getVisitedImageIds(false).isEmpty()
                && gif(post("register_favorites.php", "favoritesPacket", user + ",\"to_insert\":[],\"to_delete\":[]}"),
                        favourite).has("url"));
    }

    @Test
    public void periodicSyncLogsOutWhenTheStoredLoginIsRejected() throws Exception {
        AccountService account = AppRun.login("periodic", "secret1");
        // The password is changed directly on the server, so the login that the app has stored no
        // longer works there.
        post("change_pass.php", "username", "periodic", "password", "secret1", "newpassword", "secret2");

        // Creating the menu is all it takes here. The wait then expects a full logout, with the
        // session's user id back at 0.
        Robolectric.buildActivity(MainMenuVC.class).setup();

        AppRun.waitFor(() -> !account.getSession().isLoggedIn() && account.getSession().getUserId() == 0L);
    }

    @Test
    public void finishedServiceHandsTheMenuOverToTheShutdownScreen() throws Exception {
        AppRun.login("finished", "secret1");
        AppRun.server.setFinished(true);
        ActivityController<MainMenuVC> menu = Robolectric.buildActivity(MainMenuVC.class).setup();

        Intent reopen = AppRun.waitForStartedActivity();
        assertEquals(MainMenuVC.class.getName(), reopen.getComponent().getClassName());
        // Both flags must be set, so that the menu instance already on top receives the intent
        // instead of a new instance being created.
        int top = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(top, reopen.getFlags() & top);
        // The intent is delivered by hand, as the system would deliver it to the single-top
        // instance, which makes the menu finish and start the shutdown screen.
        menu.newIntent(reopen);

        assertTrue(menu.get().isFinishing());
        Activity shutdown = AppRun.open(shadowOf(menu.get()).getNextStartedActivity());
        assertTrue(shutdown instanceof ShutdownActivity);
        assertTrue(AppRun.texts(shutdown.getWindow().getDecorView()).contains(shutdown.getString(R.string.shutdown_message)));
        // The pending tab is handed over once.
        assertFalse(Robolectric.buildActivity(MainMenuVC.class).setup().get().isFinishing());
        // A menu that the reopening intent creates hands over as well.
        assertTrue(Robolectric.buildActivity(MainMenuVC.class, reopen).setup().get().isFinishing());
    }

    @Test
    public void splashReportsTheStoredUnlicensedCount() throws Exception {
        // The input is a stored count of 3. Once the splash has run, the count is expected to be
        // stored as 0.
        AppSettings.getInstance().setUnlicensedRetries(3);
        Robolectric.buildActivity(LoadingScreenUI.class).setup();

        AppRun.waitFor(() -> AppSettings.getInstance().getUnlicensedRetries() == 0);
    }

    /** Puts the store's billing service (the unpaid stand-in) on the device. */
    private static Application withStore() {
        // Registers a service under the store's component with the billing bind action as its
        // intent filter, and answers binds of that intent with a plain Binder, so bindService
        // succeeds on the simulated device.
        Application app = RuntimeEnvironment.getApplication();
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter(bind.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store, new Binder());
        return app;
    }

    @Test
    public void storeBillingAnswersUnpaidAndResultsTakeTheDefaultPath() throws Exception {
        Application app = withStore();
        List<String> setup = new ArrayList<>();
        BillingService service = BillingConfig.getInstance(app).createBillingService();
        // The listener records which setup callback ran, and exactly one must have fired.
        assertTrue(service.connect(new BillingService.SetupListener() {
            @Override
            public void onSetupSuccess() {
                setup.add("ok");
            }

            @Override
            public void onSetupError() {
                setup.add("error");
            }

            @Override
            public void onSetupCancelled() {
                setup.add("cancelled");
            }
        }));
        // The looper is drained so that posted setup callbacks have run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ok]", setup.toString());
        // The bound store owns nothing, so the inventory query succeeds with an empty purchase
        // list.
        PayloadStatus owned = service.queryInventory();
        assertTrue(owned.isOk());
        assertTrue(owned.getPayload().getPurchases().isEmpty());

        // A login started from the menu comes back through MainMenuVC.onActivityResult.
        MainMenuVC menu = Robolectric.buildActivity(MainMenuVC.class).setup().get();
        // Without a login, the account button starts the login screen for a result. The test logs
        // in directly and feeds RESULT_OK back, after which the menu must go on to the account
        // screen.
        AppRun.click(menu.getWindow().getDecorView(), menu.getString(R.string.menu_account));
        ShadowActivity.IntentForResult login = shadowOf(menu).getNextStartedActivityForResult();
        AppRun.login("payer", "secret1");
        // receiveResult needs the exact intent that the menu started, so that the matching request
        // code is delivered.
        shadowOf(menu).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(MyAccountUI.class.getName(), AppRun.waitForStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseFlowReportsTheStoresUnpaidAnswer() throws Exception {
        BillingService service = BillingConfig.getInstance(withStore()).createBillingService();
        // The login flow doubles as the setup listener passed to connect below, and its purchase
        // listener records the result codes.
        LoginController flow = new LoginController(service, Robolectric.buildActivity(MainMenuVC.class).setup().get());
        List<Integer> codes = new ArrayList<>();
        flow.setListener(new BillingService.PurchaseResultListener() {
            @Override
            public void onPurchaseFinished(ActionStatus result) {
                codes.add(result.getCode());
            }
        });
        assertTrue(service.connect(flow));
        shadowOf(Looper.getMainLooper()).idle();
        // 3: the store sells nothing here.
        assertEquals("[3]", codes.toString());
    }
}
