/*
 * Lets the user inspect and manage the offline GIF store: its maximum size, its download policy,
 * the counts of new and seen images, and buttons to fill or empty it. updateCounters reads the
 * shared OfflineGifList and AppSettings, redraws the progress bar and labels, and tracks the
 * storeFull and downloading flags that decide button texts and icons. When it first sees a
 * download running, it starts a Handler loop that swaps the refill icon every 300 ms until the
 * list stops loading. A receiver registered between onResume and onPause reruns updateCounters on
 * offline-update and download-finished broadcasts.
 */
package com.ralledor.ohmygif.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvarex.ohmygif.OfflineGifList;
import com.zalvarex.ohmygif.TaskExecutor;
import com.zalvarex.ohmygif.offline.OfflineEmptyWarningDialog;
import com.zalvarex.ohmygif.offline.OfflineStoreDialog;
import com.zalvarex.ohmygif.storage.MediaCache;
import com.zalvarex.ohmygif.storage.AppSettings;
import com.zalvarex.ohmygiffree.R;

public class OfflineManagerUI extends BaseUI {

    /**
     * True when the number of new images equals the configured size and is nonzero; while it is
     * true, the animation and the stop routine leave the full-store icon alone.
     */
    private boolean storeFull = false;

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCounters();
        }
    };

    /**
     * Set by the first updateCounters call that sees loading, so the animation starts once per
     * download run rather than on every refresh; cleared when loading stops and on each resume.
     */
    private boolean downloading = false;
    /**
     * Used both as the Handler message code for animation frames and as the zero the progress bar
     * is reset to.
     */
    private final int initialState = 0;
    // Cycles the refill button icon while downloads are running
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg_) {
            // Dropping any queued frame first keeps a single frame chain alive even if
            // startIconAnimation was called more than once.
            removeMessages(initialState);
            int resid;
            // Frames run wifi2, wifi3, wifi4, wifi5 and repeat: after wifi5, iconFrame is 5, which
            // falls to the default branch, resets to 1 and shows wifi2 again; the increment then
            // makes it 2.
            switch (iconFrame) {
                case 2: {
                    resid = R.drawable.icon_offline_wifi3;
                    break;
                }
                case 3: {
                    resid = R.drawable.icon_offline_wifi4;
                    break;
                }
                case 4: {
                    resid = R.drawable.icon_offline_wifi5;
                    break;
                }
                default: {
                    iconFrame = 1;
                    resid = R.drawable.icon_offline_wifi2;
                }
            }
            iconFrame++;
            if (!storeFull) {
                ((TextView) findViewById(R.id.button_refill_store)).setCompoundDrawablesWithIntrinsicBounds(0, resid, 0, 0);
            }
            // Schedules the next frame before checking loading; when loading has ended,
            // stopIconAnimation removes this just-queued message and restores the resting icon.
            sendEmptyMessageDelayed(initialState, 300);

            if (!OfflineGifList.getInstance().isLoading()) {
                stopIconAnimation();
            }
        }
    };

    int iconFrame = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_store_manager_activity);
        findViewById(R.id.button_empty_store).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v_) {
                // During a download the button acts as cancel and asks for confirmation before
                // calling MediaCache.cancelAll; otherwise it opens the empty-store warning.
                if (downloading) {
                    new AlertDialog.Builder(OfflineManagerUI.this).setMessage(R.string.cancel_downloads)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog_, int which_) {
                                    MediaCache.cancelAll();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                } else if (getSupportFragmentManager().findFragmentByTag("UjauMdiks2Fa3fs") == null) {
                    // The tag lookup stops a second warning dialog from stacking when the button
                    // is tapped while one is already shown.
                    new OfflineEmptyWarningDialog().show(getSupportFragmentManager(), "UjauMdiks2Fa3fs");
                }
            }
        });

        findViewById(R.id.offline_size_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final String[] sizes = getResources().getStringArray(R.array.offline_store_sizes);
                AlertDialog.Builder builder = new AlertDialog.Builder(OfflineManagerUI.this);
                builder.setTitle(R.string.settings_change_store_size);
                builder.setItems(sizes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog_, int which_) {
                        // An entry that isn't a number leaves newSize at 0; for example, choosing
                        // "50" stores 50 and enables offline mode, while 0 disables it and clears
                        // the list.
                        int newSize = 0;
                        try {
                            newSize = Integer.parseInt(sizes[which_]);
                        } catch (Exception e) {

                        }
                        AppSettings.getInstance().setOfflineSize(newSize);
                        if (newSize == 0) {
                            AppSettings.getInstance().setOfflineEnabled(false);
                            // Clearing runs as a long task, and refreshAll is posted back to the
                            // UI thread afterwards, because the label updates just below run
                            // before the clear finishes and may still show the old counts.
                            TaskExecutor.executeLong(new Runnable() {

                                @Override
                                public void run() {
                                    OfflineGifList.getInstance().clear();

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshAll();
                                        }
                                    });
                                }
                            });
                        } else {
                            AppSettings.getInstance().setOfflineEnabled(true);
                        }
                        updateSizeLabel();
                        updateCounters();
                    }
                });
                builder.show();
            }
        });

        findViewById(R.id.offline_policy_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final String[] policies = getResources().getStringArray(R.array.offline_store_policies);
                AlertDialog.Builder builder = new AlertDialog.Builder(OfflineManagerUI.this);
                builder.setTitle(R.string.preferences_offline_download_policy);
                builder.setItems(policies, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog_, int which_) {
                        // Stores the index of the chosen entry; updatePolicyLabel maps it back
                        // into the same array.
                        AppSettings.getInstance().setOfflinePolicy(which_);
                        updatePolicyLabel();
                    }
                });
                builder.show();
            }
        });

        findViewById(R.id.button_refill_store).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v_) {
                // The fragment tag guard keeps repeated taps from opening a second store dialog.
                if (getSupportFragmentManager().findFragmentByTag("Ujsuak3FsKsosR") == null) {
                    new OfflineStoreDialog().show(getSupportFragmentManager(), "Ujsuak3FsKsosR");
                }
            }
        });
        refreshAll();
    }

    protected void refreshAll() {
        updateSizeLabel();
        updatePolicyLabel();
        updateCounters();
    }

    private void updateCounters() {
        TextView pbLabel = (TextView) findViewById(R.id.offline_pb_label);
        TextView newLabel = (TextView) findViewById(R.id.offline_new_label);
        TextView seenLabel = (TextView) findViewById(R.id.offline_seen_label);

        int newCount = OfflineGifList.getInstance().countNew();
        int size = AppSettings.getInstance().getOfflineSize();
        int visitedCount = OfflineGifList.getInstance().countChecked();
        ProgressBar pBar = (ProgressBar) findViewById(R.id.offline_pbar);
        // When the store size has changed, the max and both progress values are first zeroed, so
        // the bar is rebuilt from an empty state in the new range.
        if (size != pBar.getMax()) {
            pBar.setMax(initialState);
            pBar.setSecondaryProgress(initialState);
            pBar.setProgress(initialState);
        }
        pBar.setMax(size);
        // The secondary bar shows visited (checked) images and the primary bar shows the new ones
        // drawn over it.
        pBar.setSecondaryProgress(visitedCount);
        pBar.setProgress(newCount);
        if (size != 0) {
            // Shows the larger of the two counts; for example, 12 new and 30 visited in a store of
            // 50 gives "30/50". A size of 0 means offline storage is off.
            pbLabel.setText(Math.max(newCount, visitedCount) + "/" + size);
        } else {
            pbLabel.setText(R.string.disabled);
        }
        newLabel.setText(getString(R.string.new_images, newCount));
        // Seen is visited minus new, so the example above reports 18 seen.
        seenLabel.setText(getString(R.string.seen_images, (visitedCount - newCount)));

        // Full only when new images fill the whole size; size 0 with 0 new is not full, so a
        // disabled store never shows the full icon.
        if (size == newCount && newCount != 0) {
            storeFull = true;
        } else {
            storeFull = false;
        }

        // Starts the animation only on the change from idle to loading.
        if (OfflineGifList.getInstance().isLoading() && !downloading) {
            downloading = true;
            startIconAnimation();
        } else if (!OfflineGifList.getInstance().isLoading()) {
            downloading = false;
        }
        // While downloading and not full, the empty button becomes cancel and the refill button
        // shows the downloading text; in every other case both revert and the animation stops.
        if (!storeFull && downloading) {
            ((TextView) findViewById(R.id.button_empty_store)).setText(R.string.cancel);
            ((TextView) findViewById(R.id.button_refill_store)).setText(R.string.downloading);
        } else {
            if (storeFull) {
                ((TextView) findViewById(R.id.button_refill_store)).setCompoundDrawablesWithIntrinsicBounds(
                        0, R.drawable.icon_offline_wifi_full, 0, 0);
                ((TextView) findViewById(R.id.button_refill_store)).setText(R.string.offline_store_full);
            } else {
                ((TextView) findViewById(R.id.button_refill_store)).setText(R.string.offline_refill_store);
            }
            ((TextView) findViewById(R.id.button_empty_store)).setText(R.string.offline_empty_store);
            stopIconAnimation();
        }
    }

    private void updatePolicyLabel() {
        String[] values = getResources().getStringArray(R.array.offline_store_policies);
        String value;
        int selection = AppSettings.getInstance().getOfflinePolicy();
        // An out-of-range stored index falls back to the first entry, and an empty array falls
        // back to the error string.
        if (selection < values.length) {
            value = values[selection];
        } else if (values.length > 0) {
            value = values[0];
        } else {
            value = getString(R.string.error);
        }
        ((TextView) findViewById(R.id.offline_label_policy)).setText(value);
    }

    private void updateSizeLabel() {
        int size = AppSettings.getInstance().getOfflineSize();
        if (size == 0) {
            ((TextView) findViewById(R.id.offline_label_size)).setText(R.string.disabled);
        } else {
            ((TextView) findViewById(R.id.offline_label_size)).setText(getString(R.string.preferences_offline_up_to, size));
        }
    }

    protected void onPause() {
        super.onPause();
        unregisterReceiver(refreshReceiver);
        // Without this, the handler would keep posting frames while the screen is paused and a
        // download is still loading.
        stopIconAnimation();
    }

    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.zalvarex.ohmygif.updateoffline");
        filter.addAction("com.zalvarex.ohmygif.downloadfinished");
        registerReceiver(refreshReceiver, filter);
        // Reset so that the following updateCounters restarts the animation if a download is still
        // running, since onPause stopped it.
        downloading = false;
        refreshAll();
    }

    protected void startIconAnimation() {
        refreshHandler.sendEmptyMessage(initialState);
    }

    protected void stopIconAnimation() {
        // Removes any pending frame, then shows the resting icon unless the full-store icon is in
        // place.
        refreshHandler.removeMessages(initialState);
        if (!storeFull) {
            ((TextView) findViewById(R.id.button_refill_store)).setCompoundDrawablesWithIntrinsicBounds
                    (0, R.drawable.icon_offline_wifi1, 0, 0);
        }
    }
}
