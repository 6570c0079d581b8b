// Stand-in for the store's in-app billing service: a local service that sells nothing, so the app stays unpaid.
package com.store.billing.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalvarex.billing.BillingConstants;

import java.util.ArrayList;

public interface InAppBillingService {

    int queryBillingSupport(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle queryOwnedItems(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle queryItemDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

    Bundle requestBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    int consumePurchaseToken(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Factory {

        /** The binder is not used: every call is answered by the local unpaid service. */
        public static InAppBillingService fromBinder(IBinder binder) {
            return new InAppBillingService() {
                @Override
                public int queryBillingSupport(int apiVersion, String packageName, String type) {
                    return 0;
                }

                @Override
                public Bundle queryOwnedItems(int apiVersion, String packageName, String type, String continuationToken) {
                    // The reply is always response 0 with three empty lists, whatever the type or
                    // continuation token, so no owned item is ever reported.
                    Bundle owned = new Bundle();
                    owned.putInt(BillingConstants.RESPONSE_CODE, 0);
                    owned.putStringArrayList(BillingConstants.INAPP_PURCHASE_ITEM_LIST, new ArrayList<String>());
                    owned.putStringArrayList(BillingConstants.INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
                    owned.putStringArrayList(BillingConstants.INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>());
                    return owned;
                }

                @Override
                public Bundle queryItemDetails(int apiVersion, String packageName, String type, Bundle skus) {
                    Bundle details = new Bundle();
                    details.putInt(BillingConstants.RESPONSE_CODE, 0);
                    // The details list is empty whatever SKUs are asked for.
                    details.putStringArrayList(BillingConstants.SKU_DETAILS_LIST, new ArrayList<String>());
                    return details;
                }

                @Override
                public Bundle requestBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    // 3 = billing unavailable: no purchase can be made here.
                    Bundle buy = new Bundle();
                    buy.putInt(BillingConstants.RESPONSE_CODE, 3);
                    return buy;
                }

                @Override
                public int consumePurchaseToken(int apiVersion, String packageName, String purchaseToken) {
                    // 8 = item not owned.
                    return 8;
                }
            };
        }
    }
}
