/*
 * Registration screen that ends with RESULT_OK either at once, if a session is already logged in,
 * or after the user confirms. Otherwise a RegisterFragment fills the content. onRegistered shows a
 * ConfirmationDialog, and its onConfirmed callback finishes the activity. Fragment tags keep the
 * fragment and dialog from being added twice on recreation or repeated callbacks.
 */
package com.ralledor.ohmygif.ui;

import android.os.Bundle;

import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.account.ConfirmationDialog;
import com.zalvarex.ohmygif.account.RegisterFragment;

public class RegisterUI extends BaseUI implements ConfirmationDialog.ConfirmationListener, RegisterFragment.RegisterListener {

    @Override
    protected void onCreate(Bundle savedInstanceState_) {
        super.onCreate(savedInstanceState_);
        if (AccountService.AccountServiceProvider.getInstance(getApplicationContext()).getSession().isLoggedIn()) {
            finishWithResult();
        } else if (getSupportFragmentManager().findFragmentByTag("uja8dXfj2SdfLkk") == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new RegisterFragment(),
                    "uja8dXfj2SdfLkk").commit();
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRegistered() {
        if (getSupportFragmentManager().findFragmentByTag("IkUhtBsjIdmYsKkeG") == null) {
            ConfirmationDialog confDialog = new ConfirmationDialog();
            confDialog.show(getSupportFragmentManager(), "IkUhtBsjIdmYsKkeG");
        }
    }

    @Override
    public void onConfirmed() {
        finishWithResult();
    }
}
