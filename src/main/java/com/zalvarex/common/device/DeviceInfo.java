/*
 * Picks a two-letter country code from telephony and falls back to the default locale. The result
 * is lower-cased with Locale.US, so it doesn't depend on the device's language rules.
 */
package com.zalvarex.common.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceInfo {

    /**
     * Two-letter lower-case country: SIM country, then network country, then the default locale.
     */
    public static String getCountry(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
            // Any value that isn't exactly two characters long counts as missing, so the next
            // source is tried.
            if (country == null || country.length() != 2) {
                country = tm.getNetworkCountryIso();
            }
        }
        // Also reached when no telephony service is available.
        if (country == null || country.length() != 2) {
            country = Locale.getDefault().getCountry();
        }
        return country.toLowerCase(Locale.US);
    }
}
