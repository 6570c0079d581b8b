/*
 * Shows a dialog saying a premium version is needed, with both buttons present. The positive
 * button opens the market URL through an ACTION_VIEW intent and closes the dialog; the negative
 * button only closes it.
 */
package com.zalvarex.ohmygif.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalvarex.ohmygif.AppHelper;
import com.zalvarex.ohmygiffree.R;

public class PremiumNeededDialog extends ActionDialog {

    @Override
    protected String getTitle() {
        return getString(R.string.premium_needed_title);
    }

    @Override
    protected String getMessage() {
        return getString(R.string.premium_needed_message);
    }

    @Override
    protected int getPositiveTextId() {
        // Both text ids are nonzero, so ActionDialog shows both buttons.
        return R.string.visit_market;
    }

    @Override
    protected int getNegativeTextId() {
        return R.string.cancel;
    }

    @Override
    protected void onPositiveClicked(View buttonView) {
        Uri uri = Uri.parse(AppHelper.getMarketUrl());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        // Any exception from dismiss is ignored, so the click cannot crash after the market
        // activity has already been started.
        try {
            dismiss();
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onNegativeClicked(View buttonView) {
        try {
            dismiss();
        } catch (Exception ignore) {
        }
    }
}
