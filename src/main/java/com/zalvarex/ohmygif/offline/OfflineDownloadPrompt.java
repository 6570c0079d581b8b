/*
 * Decides, at most once every four minutes per process, whether to nudge a logged-in user to fill
 * the offline GIF store. When the store is not loading and holds under three quarters of its size
 * limit, the saved offline policy chooses between showing OfflineStoreDialog and starting a reload
 * through TaskExecutor.
 */
package com.zalvarex.ohmygif.offline;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import com.ralledor.ohmygif.App;
import com.zalvarex.network.NetworkUtils;
import com.zalvarex.ohmygif.OfflineGifList;
import com.zalvarex.ohmygif.TaskExecutor;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.storage.AppSettings;

public class OfflineDownloadPrompt {

    /**
     * Static, so the four-minute window is shared by every activity that calls in; 0 means no
     * check has run yet.
     */
    private static long lastPromptTime;

    public static void showPromptIfNeeded(FragmentActivity activity) {
        // elapsedRealtime counts from boot and ignores wall-clock changes. The stamp is taken
        // before the other checks, so a call that ends up showing nothing still starts a new
        // window.
        if (lastPromptTime == 0 || (SystemClock.elapsedRealtime() - lastPromptTime >= 240000)) { // 4 minutes
            lastPromptTime = SystemClock.elapsedRealtime();
            if (!OfflineGifList.getInstance().isLoading()) {
                int itemsCount = OfflineGifList.getInstance().size();
                int storeLimit = AppSettings.getInstance().getOfflineSize();
                if (AccountService.AccountServiceProvider.getInstance(App.getAppContext()).getSession().isLoggedIn()) {
                    // Example: with a limit of 100 the prompt goes on only below 75 items; a limit
                    // of 0 never passes.
                    if (itemsCount < storeLimit * 0.75) {
                        boolean showDownloadDialog = false;
                        boolean startDownload = false;
                        int offlinePolicy = AppSettings.getInstance().getOfflinePolicy();
                        switch (offlinePolicy) {
                            case 0:
                                showDownloadDialog = true;
                                break;
                            case 1:
                                // Policy 1 downloads at once when NetworkUtils reports a mobile
                                // connection and otherwise asks through the dialog.
                                if (NetworkUtils.isMobileConnected(App.getAppContext())) {
                                    startDownload = true;
                                } else {
                                    showDownloadDialog = true;
                                }
                                break;
                            case 2:
                                startDownload = true;
                                break;
                            default:
                                break;
                        }

                        if (showDownloadDialog) {
                            // The tag lookup keeps a second copy of the dialog from being added
                            // while one is already in the fragment manager.
                            if (activity.getSupportFragmentManager().findFragmentByTag("ISda$fAA4gSdxD") == null) {
                                new OfflineStoreDialog().show(activity.getSupportFragmentManager(), "ISda$fAA4gSdxD");
                            }
                        } else if (startDownload) {
                            TaskExecutor.executeShort(new Runnable() {
                                @Override
                                public void run() {
                                    OfflineGifList.getInstance().reloadItems();
                                }
                            });
                        }
                    }
                }
            }
        }
    }


}
