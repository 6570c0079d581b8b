/*
 * Dialog-style login screen. A user who is already logged in gets RESULT_OK and the screen closes
 * at once. Otherwise LoginFragment is shown, and its success callback also finishes with
 * RESULT_OK. The fragment's forgot-password callback opens a RecoverPasswordDialog, no more than
 * one at a time.
 */
package com.ralledor.ohmygif.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.view.Window;

import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.account.LoginFragment;
import com.zalvarex.ohmygif.account.RecoverPasswordDialog;

public class LoginUI extends BaseUI implements LoginFragment.LoginListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before the fragment adds any content to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        AccountService accountService = AccountService.AccountServiceProvider.getInstance(getApplicationContext());
        if (accountService.getSession().isLoggedIn()) {
            finishWithOk();
        } else {
            // Skipped when the fragment manager restored the fragment after a configuration
            // change.
            if (getSupportFragmentManager().findFragmentByTag("OkasiImsa02S2kfo9") == null) {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().replace(android.R.id.content,
                        new LoginFragment(),
                        "OkasiImsa02S2kfo9"
                ).commit();
            }
        }
    }

    private void finishWithOk() {
        // Callers that started this screen for a result can read RESULT_OK as "a session now
        // exists".
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoginSuccess() {
        finishWithOk();
    }

    @Override
    public void onForgotPassword() {
        FragmentManager fm = getSupportFragmentManager();
        // The tag check stops repeated taps from stacking several recovery dialogs.
        if (fm.findFragmentByTag("okASujsa3Fas34Ldkj") == null) {
            RecoverPasswordDialog dialog = new RecoverPasswordDialog();
            dialog.show(fm, "okASujsa3Fas34Ldkj");
        }

    }
}
