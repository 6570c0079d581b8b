/*
 * Gives an ActionDialog the title, message and button labels shown after a registration email is
 * sent, and passes the positive click to the host activity when it implements
 * ConfirmationListener.
 */
package com.zalvarex.ohmygif.account;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zalvarex.ohmygif.ui.ActionDialog;
import com.zalvarex.ohmygiffree.R;

public class ConfirmationDialog extends ActionDialog {

    @Override
    protected String getTitle() {
        return getString(R.string.register_email_sent);
    }

    @Override
    protected String getMessage() {
        return getString(R.string.register_ok);
    }

    @Override
    protected int getPositiveTextId() {
        return R.string.ok;
    }

    @Override
    protected int getNegativeTextId() {
        // Returns 0 instead of a string resource id for the negative button.
        return 0;
    }

    @Override
    protected void onPositiveClicked(View view) {
        FragmentActivity activity = getActivity();
        // instanceof is false for a null activity, so a detached dialog makes no callback.
        if (activity instanceof ConfirmationListener) {
            ((ConfirmationListener) activity).onConfirmed();
        }
    }

    @Override
    protected void onNegativeClicked(View view) {
        // do nothing
    }

    public static interface ConfirmationListener {

        void onConfirmed();
    }
}
