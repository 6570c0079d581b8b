/*
 * Dialog-style screen, with no title bar and full width, that hosts ChangePasswordFragment for a
 * logged-in user. It returns RESULT_OK to its caller once the fragment reports that the password
 * was changed. Without a session the screen closes at once.
 */
package com.ralledor.ohmygif.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.view.Window;

import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.account.ChangePasswordFragment;

public class ChangePasswordUI extends BaseUI implements ChangePasswordFragment.ChangePasswordListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before any content is added. The fragment is only added
        // further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        AccountService service = AccountService.AccountServiceProvider.getInstance(getApplicationContext());
        // Returns right after finish so that no fragment is added to a closing screen.
        if (!service.getSession().isLoggedIn()) {
            finish();
            return;
        }

        // After a configuration change, the fragment manager restores the existing fragment under
        // this tag, so a new one is added only on first creation.
        if (getSupportFragmentManager().findFragmentByTag("OkasiImsa02S2kfo9") == null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(android.R.id.content,
                    new ChangePasswordFragment(),
                    "OkasiImsa02S2kfo9"
            ).commit();
        }
    }

    @Override
    public void onPasswordChanged() {
        setResult(RESULT_OK);
        finish();
    }
}
