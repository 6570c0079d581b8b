/*
 * Confirms a download into the offline GIF store, or explains why none can start. onCreate fixes a
 * state once: 0 ready, 1 offline, 2 already loading, 3 store full, 4 size limit zero. The message,
 * the button texts and the positive action all follow from that state. Only state 0 offers Yes/No
 * and starts reloadItems through TaskExecutor.
 */
package com.zalvarex.ohmygif.offline;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zalvarex.network.NetworkUtils;
import com.zalvarex.ohmygif.OfflineGifList;
import com.zalvarex.ohmygif.TaskExecutor;
import com.zalvarex.ohmygif.storage.AppSettings;
import com.zalvarex.ohmygif.ui.ActionDialog;
import com.zalvarex.ohmygiffree.R;

public class OfflineStoreDialog extends ActionDialog {

    /**
     * Stays 0 unless a check in onCreate sets another value. It is read by the message, button and
     * click callbacks.
     */
    private int state = 0;
    private int downloadedCount;
    private int limit;
    private int remaining;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadedCount = OfflineGifList.getInstance().countNew();
        limit = AppSettings.getInstance().getOfflineSize();
        // Example: a limit of 50 with 20 counted gives 30 remaining, which the message shows. With
        // 60 counted it gives -10 and state 3.
        remaining = limit - downloadedCount;
        // The checks run in priority order: being offline wins over an ongoing load, and an
        // ongoing load wins over a full store.
        if (!NetworkUtils.isOnline(getActivity())) {
            state = 1;
        } else if (OfflineGifList.getInstance().isLoading()) {
            state = 2;
        } else if (remaining <= 0) {
            // A zero limit with nothing counted also lands here, because remaining is 0, and it
            // gets its own message.
            if (limit == 0) {
                state = 4;
            } else {
                state = 3;
            }
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.offline_store);
    }

    @Override
    protected String getMessage() {
        return state == 1 ? getString(R.string.not_connected_to_internet) :
            state == 2 ? getString(R.string.offline_store_already_downloading) :
            state == 3 ? getString(R.string.offline_store_already_full) :
            state == 4 ? getString(R.string.offline_store_size_0) :
            buildDownloadWarning();
    }

    private String buildDownloadWarning() {
        return getString(R.string.offline_download_warning_pre) + " " + remaining + " " + getString(R.string.offline_download_warning_post);
    }

    @Override
    protected int getPositiveTextId() {
        return state == 0 ? R.string.yes : R.string.ok;
    }

    @Override
    protected int getNegativeTextId() {
        return state == 0 ? R.string.no : 0;
    }

    @Override
    protected void onPositiveClicked(View view) {
        if (state == 0) {
            TaskExecutor.executeShort(new Runnable() {
                @Override
                public void run() {
                    OfflineGifList.getInstance().reloadItems();
                }
            });
            Toast.makeText(getActivity(), R.string.offline_store_downloading, Toast.LENGTH_SHORT).show();
        }
        try {
            dismiss();
        } catch (Exception e) {}
    }

    @Override
    protected void onNegativeClicked(View view) {
        try {
            dismiss();
        } catch (Exception e) {}
    }


}
