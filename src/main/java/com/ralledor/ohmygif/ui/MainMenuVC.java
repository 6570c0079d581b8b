/*
 * Main menu activity that hosts MainMenuFragment. It can be asked to open a tab, through
 * createIntent or a new intent carrying the tab extra. That request is kept in a static pending
 * value and carried out by starting ShutdownActivity with the tab, then finishing this activity.
 * Each resume may show the offline download prompt and queues a periodic sync. Leaving with Back
 * takes two presses within 2 seconds, and activity results go to a LoginController first.
 */
package com.ralledor.ohmygif.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zalvarex.c.flow.LoginController;
import com.zalvarex.ohmygif.TaskExecutor;
import com.zalvarex.ohmygif.billing.BillingConfig;
import com.zalvarex.ohmygif.offline.OfflineDownloadPrompt;
import com.zalvarex.ohmygif.storage.PeriodicSync;
import com.zalvarex.ohmygif.ui.mainmenu.MainMenuFragment;
import com.zalvarex.ohmygiffree.R;

public class MainMenuVC extends BaseUI implements LoginController.Host {

    private static final String KEY_PENDING_TAB = ")ik8J7sjnh23FFXKk";
    private static final String TAG_MAIN_TABS_FRAGMENT = "c7i621";

    /**
     * Static, so a request survives this activity being recreated. Any value of 0 or less means
     * nothing is pending.
     */
    private static int pendingTab = -1;

    private long lastBackPressTime;
    private LoginController activityResultHandler;

    public static Intent createIntent(Context context, int launchTab) {
        Intent intent = new Intent(context, MainMenuVC.class);
        intent.putExtra(KEY_PENDING_TAB, launchTab);
        // With CLEAR_TOP and SINGLE_TOP, a running instance at the top receives the intent in
        // onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything else, so onActivityResult always has a controller to hand
        // results to.
        this.activityResultHandler = new LoginController(
                BillingConfig.getInstance(getApplicationContext()).createBillingService(),
                this
        );

        // A menu created by createIntent hands over in onResume, as onNewIntent does.
        pendingTab = getIntent().getIntExtra(KEY_PENDING_TAB, pendingTab);

        // Uses add rather than replace. The tag check keeps a restored fragment from being added a
        // second time.
        if (getSupportFragmentManager().findFragmentByTag(TAG_MAIN_TABS_FRAGMENT) == null) {
            MainMenuFragment mainTabsFragment = new MainMenuFragment();

            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(
                    android.R.id.content,
                    mainTabsFragment,
                    TAG_MAIN_TABS_FRAGMENT
            ).commit();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra(KEY_PENDING_TAB)) {
            // If the extra is present but holds no int, the tab here defaults to 1. onCreate
            // instead keeps the current pending value.
            pendingTab = intent.getIntExtra(MainMenuVC.KEY_PENDING_TAB, 1);
            launchPending();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        OfflineDownloadPrompt.showPromptIfNeeded(MainMenuVC.this);

        TaskExecutor.executeShort(new PeriodicSync(MainMenuVC.this));
        // Runs after the prompt and sync have been started. If a tab is pending, this activity
        // then finishes.
        launchPending();
    }

    private void launchPending() {
        // A tab of 0 counts as no request.
        if (pendingTab > 0) {
            int tab = pendingTab;
            // Cleared before launching, so a second call to launchPending does not start the
            // activity again.
            pendingTab = -1;
            startActivity(
                    ShutdownActivity.createIntent(this, tab)
            );
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A press more than 2000 ms after the last one shows a toast and consumes the event. A
            // press within 2000 ms goes on to the default Back handling. For example, presses at
            // 10,000 ms and 11,500 ms exit, while presses at 10,000 ms and 12,500 ms only show the
            // toast twice.
            if ((SystemClock.elapsedRealtime()) > lastBackPressTime + 2000) {
                Toast.makeText(this, R.string.back_for_exit, Toast.LENGTH_SHORT).show();
                lastBackPressTime = SystemClock.elapsedRealtime();
                return true;
            } else {
                lastBackPressTime = SystemClock.elapsedRealtime();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The controller gets the first chance, and only results it does not handle reach the
        // superclass.
        if (!activityResultHandler.handleActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
