/*
 * Shows the ranking scale explanation from its own layout, with a title and one OK button that
 * dismisses it. The message is null, the negative text id is 0 and the negative handler does
 * nothing.
 */
package com.zalvarex.ohmygif.ranking;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zalvarex.ohmygif.ui.ActionDialog;
import com.zalvarex.ohmygiffree.R;

public class RankingExplanationDialog extends ActionDialog {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Done in onViewCreated because the dialog and its window exist by then.
        Dialog dialog = getDialog();
        // The dialog spans the screen width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ranking_explanation_dialog;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.ranking_scale);
    }

    @Override
    protected String getMessage() {
        return null;
    }

    @Override
    protected int getPositiveTextId() {
        return R.string.ok;
    }

    @Override
    protected int getNegativeTextId() {
        return 0;
    }

    @Override
    protected void onPositiveClicked(View view) {
        // Exceptions from dismiss are ignored so a click never crashes the dialog.
        try {
            dismiss();
        } catch (Exception e) {}
    }

    @Override
    protected void onNegativeClicked(View view) {}
}
