package com.zalvarex.c.flow;

import android.app.Activity;
import android.content.Intent;

import com.zalvarex.billing.BillingService;
import com.zalvarex.billing.exception.VerificationException;
import com.zalvarex.billing.result.ActionStatus;

/**
 * Turns billing setup into the purchase flow and reports every outcome, including setup failure
 * and cancellation, through onPurchaseFinished.
 */
public class LoginController implements BillingService.SetupListener, BillingService.PurchaseResultListener {

    public interface Host {

    }

    private final BillingService service;

    private String appId, appSecret;

    private int requestCode;

    private boolean disposeWhenFinished = true;

    private BillingService.PurchaseResultListener listener;
    private Activity activity;

    private boolean inProgress = false;

    /**
     * The activity must implement Host; any other activity throws RuntimeException.
     */
    public LoginController(BillingService service, boolean disposeWhenFinished, Activity activity) {
        if (!(activity instanceof Host)) {
            throw new RuntimeException();
        }
        this.service = service;
        this.disposeWhenFinished = disposeWhenFinished;
        this.activity = activity;
    }

    public LoginController(BillingService service, Activity activity) {
        this(service, true, activity);
    }

    public void setListener(BillingService.PurchaseResultListener listener) {
        this.listener = listener;
    }

    private void disposeService() {
        if (disposeWhenFinished) {
            this.service.dispose();
        }
    }

    /**
     * A VerificationException from launching the flow is reported as code 6.
     */
    @Override
    public void onSetupSuccess() {
        inProgress = true;
        try {
            service.launchPurchaseFlow(activity, appId, requestCode, appSecret, this);
        } catch (VerificationException e) {
            onPurchaseFinished(new ActionStatus(6));
        }
    }

    @Override
    public void onSetupError() {
        onPurchaseFinished(new ActionStatus(6));
    }

    @Override
    public void onSetupCancelled() {
        onPurchaseFinished(new ActionStatus(3));
    }

    /**
     * Single exit for all outcomes: disposal and the flag reset happen before the
     * listener, which may be null.
     */
    @Override
    public void onPurchaseFinished(ActionStatus result) {
        disposeService();
        inProgress = false;
        if (listener != null) {
            listener.onPurchaseFinished(result);
        }
    }

    /**
     * Delegates only while a flow is in progress; otherwise returns false so the caller can handle
     * the result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (inProgress) {
            return service.handleActivityResult(requestCode, resultCode, data);
        } else {
            return false;
        }
    }
}
