package com.zalvarex.billing.util;

import android.os.Bundle;

import com.zalvarex.billing.BillingConstants;
import com.zalvarex.billing.model.Purchase;
import com.zalvarex.billing.model.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Reads the common values from billing response bundles
 */
public class BundleParser {

    /**
     * Never throws: a null bundle yields -102, a missing code counts as 0, and a value that is
     * neither Integer nor Long yields 6.
     */
    public static int readStatus(Bundle bundle) {
        int response;
        if (bundle == null) {
            response = -102;
        } else {
            Object responseCode = bundle.get(BillingConstants.RESPONSE_CODE);
            if (responseCode == null) {
                response = 0;
            } else if (responseCode instanceof Integer) {
                response = ((Integer) responseCode).intValue();
            } else if (responseCode instanceof Long) {
                // Long codes are narrowed to int, so values outside the int range wrap.
                response = (int) ((Long) responseCode).longValue();
            } else {
                response = 6;
            }
        }
        return response;
    }

    /**
     * Returns null when the bundle or any of the three lists is missing, so callers must handle
     * null as well as an empty list.
     */
    public static List<Purchase> readPairs(Bundle bundle) {
        List<Purchase> results = null;
        if (bundle != null) {
            ArrayList<String> productIds,
                productsData,
                productsSignatures;
            productIds = bundle.getStringArrayList(BillingConstants.INAPP_PURCHASE_ITEM_LIST);
            productsData = bundle.getStringArrayList(BillingConstants.INAPP_PURCHASE_DATA_LIST);
            productsSignatures = bundle.getStringArrayList(BillingConstants.INAPP_DATA_SIGNATURE_LIST);

            if (productIds != null && productsData != null && productsSignatures != null) {
                results = new ArrayList<Purchase>(productsData.size());
                // Entries whose data fails to parse as JSON are dropped, so the result can be
                // shorter than the input lists.
                for (int i = 0; i < productsData.size(); i++) {
                    String data = productsData.get(i);
                    String signature = productsSignatures.get(i);
                    try {
                        Purchase pair = new Purchase(data, signature);
                        results.add(pair);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return results;
    }

    /**
     * Expects a non-null bundle; returns null when no continuation token is present.
     */
    public static String readMessage(Bundle bundle) {
        return bundle.getString(BillingConstants.INAPP_CONTINUATION_TOKEN);
    }

    /**
     * Returns null for a null bundle or a missing details list; entries that fail JSON parsing are
     * skipped.
     */
    public static List<SkuDetails> readNames(Bundle inappDetails) {
        List<SkuDetails> skuNames = null;
        if (inappDetails != null) {
            ArrayList<String> products = inappDetails.getStringArrayList(BillingConstants.SKU_DETAILS_LIST);

            if (products != null) {
                skuNames = new ArrayList<SkuDetails>(products.size());
                for (String product : products) {
                    try {
                        SkuDetails skuDetails = new SkuDetails(product);
                        skuNames.add(skuDetails);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return skuNames;
    }
}
