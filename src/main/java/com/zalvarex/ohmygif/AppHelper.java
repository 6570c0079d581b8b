/*
 * Static helpers that the other classes call for account-dependent decisions, share texts, dialogs
 * and background uploads, reading the current session from AccountService each time. startSync
 * runs syncTask on a new thread: it saves stats, flushes visited images and then calls the
 * session's syncAll. uploadPending sends the locally recorded visited image ids and deletes them
 * only after the server accepts them. Award toasts are posted through mainHandler, so initHandler
 * has to run before showAwardToast or the toast is silently dropped.
 */
package com.zalvarex.ohmygif;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.ohmygif.App;
import com.ralledor.ohmygif.ui.MainMenuVC;
import com.zalvarex.stats.StatsManager;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.storage.LocalDatabase;
import com.zalvarex.ohmygif.storage.OhMyGifApi;
import com.zalvarex.ohmygif.storage.AppSettings;
import com.zalvarex.ohmygiffree.R;

import java.util.ArrayList;
import java.util.Locale;

public class AppHelper
{
    public static boolean updatePending = false;
    private static boolean syncRunning = false;
    /**
     * new Handler() binds to the Looper of the thread that first loads this class; startSync uses
     * it only to remove a pending post of syncTask.
     */
    private static Handler uiHandler = new Handler();
    /**
     * Stays null until initHandler runs; showAwardToast checks it and does nothing while it is
     * null.
     */
    private static Handler mainHandler;

    public static String getMarketUrl()
    {
        return "https://market.android.com/details?id=com.zalvarex.ohmygif";
    }

    public static String getPackageName()
    {
        return App.getAppContext().getApplicationInfo().packageName;
    }

    /**
     * True when the user id is in 1..4,999,999, or when the lowercased package name lacks the
     * suffix spelled by the char array. Example: id 4,999,999 gives true; id 0 or 5,000,000 with
     * the suffix present gives false.
     */
    public static boolean isTrialExpired() {
        SessionData data = AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession();
        long id = data.getUserId();
        return (id > 0 && id < 5000000) || !App.getAppContext().getApplicationInfo().packageName.toLowerCase(Locale.US).endsWith(String.copyValueOf(new char[]{'f', 'r', 'e', 'e' }));
    }

    public static void uploadPending(boolean wait)
    {
        // The wait flag is passed straight to the database query; a null or empty list skips the
        // network call.
        ArrayList<Long> seen = LocalDatabase.getInstance().getVisitedImageIds(wait);
        if (seen != null && seen.size() > 0) {
            // Only result 0 deletes the sent ids locally, so on any other result they stay stored
            // and are sent again on the next call.
            switch (OhMyGifApi.markSeen(AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().getUserId(), AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().getUserPassword(), seen)) {
                case 0:
                    LocalDatabase.getInstance().removeVisitedImages(seen);
                    break;
                default:
            }
        }
    }

    public static int getVersionCode()
    {
        // Falls back to 1 when the package manager cannot find this package.
        int code = 1;
        try {
            code = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return code;
    }

    public static AlertDialog createPremiumDialog(Context context)
    {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.premium_needed_title)
                .setMessage(R.string.premium_needed_message)
                .setPositiveButton(R.string.visit_market, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(AppHelper.getMarketUrl());
                        // The listener captures the caller's context, so the dialog has to be
                        // built from a context that can start activities.
                        context.startActivity( new Intent(Intent.ACTION_VIEW, uri));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Saves stats before flushing visited images; syncTask calls this before syncAll so the
     * profile upload sees the fresh state.
     */
    private static void refreshSession()
    {
        //Save user stats
        StatsManager.getInstance().saveStats();
        //Mark viewd comics
        LocalDatabase.getInstance().flushVisitedImages(false);
    }

    public static void startSync() {
        // Each call starts a new thread and runs syncTask on it.
        uiHandler.removeCallbacks(syncTask);
        new Thread(syncTask).start();
    }

    private static Runnable syncTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Lowers the priority so the sync does not compete with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            refreshSession();
            // syncAll blocks this thread for up to 10 seconds when the user is logged in.
            AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().syncAll(true);
            syncRunning = false;
        }
    };

    public static String getShareComicText(GifItem item)
    {
        // Uses 1 as the c1 value when nobody is logged in. Example: logged out, image 42 gives
        // c1=1&c2=42 followed by the localized suffix.
        Long uid = (AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().isLoggedIn() ? AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().getUserId() : 1L);
        return "http://www.sharelinks.example/app/share_gif.php?c1=" + uid + "&c2=" + item.getImageId() + "  \n" + App.getAppContext().getString(R.string.share_comic_append);
    }

    public static String getShareAppText() {

        Long uid = (AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().isLoggedIn() ? AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().getUserId() : 1L);
        return App.getAppContext().getString(R.string.share_app_append) + "\n  http://www.sharelinks.example/app/share_app.php?c1=" + uid;
    }

    public static void openMainMenu()
    {
        App.getAppContext().startActivity(MainMenuVC.createIntent(App.getAppContext(), 1));
    }

    public static boolean isRestricted() {
        // Restriction is exactly the trial check, so it follows the same user id and package name
        // rules.
        return isTrialExpired();
    }

    /**
     * The retry count is kept in AppSettings, so failed reports add up across runs. It is
     * incremented before reporting and reset to 0 only when reportUnlicensed returns 0. Example:
     * stored 2 with incrementFailure true stores and reports 3.
     */
    public static void updateOfflineCount(final boolean incrementFailure) {
        Thread t = new Thread()
        {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                int count = AppSettings.getInstance().getUnlicensedRetries();
                if (incrementFailure) {
                    AppSettings.getInstance().setUnlicensedRetries(count + 1);
                    count++;
                }
                // With incrementFailure false and a stored count of 0, nothing is reported; a
                // pending count from an earlier run is retried.
                if (count > 0) {
                    int result = OhMyGifApi.reportUnlicensed(count);
                    if (result == 0) {
                        AppSettings.getInstance().setUnlicensedRetries(0);
                    }
                }
            }
        };
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    public static void showAwardToast(final String text, final String extraText, final int icon, final int points, final Context context) {
        // Posting keeps the inflation and the show on the handler's thread, whatever thread awards
        // the points.
        if (mainHandler != null) {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    Toast awardToast = buildAwardToast(text, icon, points, context);
                    if (awardToast != null) {
                        awardToast.show();
                    }
                }
            }
            );
        }
    }

    /**
     * Returns null when toastText is null. An iconRes of -1 keeps the layout's own image. Example:
     * ranking 5 gives " (+5 <lowercased ranking_points>)".
     */
    private static Toast buildAwardToast(String toastText, int iconRes, int ranking, Context context)
    {
        Toast awardToast = null;
        if (toastText != null)
        {
            //Inflate the toast view
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View menuView = inflater.inflate(R.layout.toast_award_layout, null);
            //Build text
            TextView textView = (TextView)menuView.findViewById(R.id.text);
            //Build icon
            if (iconRes != -1)
            {
                ImageView imageView = (ImageView)menuView.findViewById(R.id.awards_toast_image);
                imageView.setImageResource(iconRes);
            }
            //Build ranking points
            textView.setText(toastText);
            TextView rankingView = (TextView)menuView.findViewById(R.id.award_toast_points);
            String rankingText = " ";
            rankingText += "(+" + ranking + " " + context.getString(R.string.ranking_points).toLowerCase() + ")";
            rankingView.setText(rankingText);
            //Build toast itself
            awardToast = new Toast(App.getAppContext());
            awardToast.setGravity(Gravity.TOP, 0, 0);
            awardToast.setDuration(Toast.LENGTH_LONG);
            awardToast.setView(menuView);
        }

        return awardToast;
    }


    /**
     * Call this on the main thread, because the handler binds to the calling thread's Looper.
     */
    public static void initHandler() {
        mainHandler = new Handler();
    }
}
