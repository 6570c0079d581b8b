/*
 * Specializes BillingManager as one shared instance that names its database file and key.
 * createBillingService hands out services obtained from the base class.
 */
package com.zalvarex.ohmygif.billing;

import android.content.Context;

import com.zalvarex.billing.BillingManager;
import com.zalvarex.billing.BillingService;

/**
 * The app's billing manager. No store public key ships with this tree, so getPublicKey is empty
 * and every purchase signature check fails.
 */
public class BillingConfig extends BillingManager {

    private static BillingConfig instance;

    /**
     * Synchronized lazy creation, so only the first caller's context reaches BillingManager.
     */
    public static synchronized BillingConfig getInstance(Context context) {
        if (instance == null) {
            instance = new BillingConfig(context);
        }
        return instance;
    }

    private BillingConfig(Context context) {
        super(context);
    }

    /**
     * A new service (one binding) per call.
     */
    public BillingService createBillingService() {
        return getBillingService();
    }

    @Override
    protected String getPublicKey() {
        return "";
    }

    @Override
    protected String getDatabaseName() {
        return "billing.db";
    }
}
