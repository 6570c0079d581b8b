/*
 * A Yes/No confirmation dialog whose positive button empties the offline GIF list and then closes.
 */
package com.zalvarex.ohmygif.offline;

import android.view.View;

import com.zalvarex.ohmygif.OfflineGifList;
import com.zalvarex.ohmygif.TaskExecutor;
import com.zalvarex.ohmygif.ui.ActionDialog;
import com.zalvarex.ohmygiffree.R;

public class OfflineEmptyWarningDialog extends ActionDialog {

    @Override
    protected String getTitle() {
        // Title and message come from string resources through getString, which needs the fragment
        // to be attached to a context.
        return getString(R.string.offline_empty_warning_title);
    }

    @Override
    protected String getMessage() {
        return getString(R.string.offline_empty_warning_message);
    }

    @Override
    protected int getPositiveTextId() {
        return R.string.yes;
    }

    @Override
    protected int getNegativeTextId() {
        return R.string.no;
    }

    @Override
    protected void onPositiveClicked(View view) {
        // Emptying is handed to TaskExecutor rather than run inside the click handler.
        TaskExecutor.executeLong(new Runnable() {
            @Override
            public void run() {
                OfflineGifList.getInstance().clear();
            }
        });
        // Any exception from dismiss is swallowed, so the clear that was already handed off goes
        // ahead even if closing fails.
        try {
            dismiss();
        } catch (Exception e) {}
    }

    /**
     * Declining only closes the dialog. Nothing is emptied.
     */
    @Override
    protected void onNegativeClicked(View view) {
        try {
            dismiss();
        } catch (Exception e) {}
    }
}
