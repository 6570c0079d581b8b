package com.zalvarex.common.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zalvarex.common.hash.HashUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class DeviceId {


    /**
     * Prefers an ID derived from hardware identifiers; falls back to a random ID kept in shared
     * preferences, which throws if it cannot be saved.
     */
    public static String getDeviceUuid(Context context) {
        String uuid = getHardwareId(context, false);
        if (uuid == null) {
            uuid = getOrCreatePrefsId(context, true);
        }
        return uuid;
    }

    /**
     * Hashes the device UUID, using "unknown" if none is available.
     */
    public static String getHashedDeviceId(Context context) {
        String uuid = getDeviceUuid(context);
        return HashUtils.hash(uuid == null ? "unknown" : uuid);
    }

    /**
     * Creates the ID once and persists it, so later calls return the same value. A failed write is
     * retried once after 500 ms; a second failure throws only when safe is true.
     */
    private static String getOrCreatePrefsId(Context context, boolean safe) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString("gecko_com_id", null);
        if (id == null) {
            // Fallback value that is stored if generating a random ID fails.
            id = "9774d56d682e549c";
            try {
                String uuid = UUID.randomUUID().toString();
                MessageDigest m = MessageDigest.getInstance("MD5");
                m.update(uuid.getBytes(),0,uuid.length());
                BigInteger bi = new BigInteger(1,m.digest());
                // The first 16 of the 32 hex digits of the MD5 of a random UUID, giving 64 bits as
                // upper-case hex.
                id = String.format("%032X", bi).substring(0,16);
            } catch (Exception e) {
            }
            boolean isOk = prefs.edit().putString("gecko_com_id", id).commit();
            if (!isOk) {
                SystemClock.sleep(500);
                if(!prefs.edit().putString("gecko_com_id", id).commit() && safe) {
                    throw new RuntimeException("Could not write in shared prefs");
                }
            }
        }
        return id;
    }

    /**
     * Returns null when no usable identifier is found; readSim controls whether the SIM serial is
     * read.
     */
    private static String getHardwareId(Context context, boolean readSim) {
        String imei = null, iccid = null;
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Telephony errors, such as a missing permission, are ignored and leave the values null.
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }
            if (readSim && telephonyManager != null) {
                iccid = telephonyManager.getSimSerialNumber();
            }
        } catch (Exception e) {
        }
        // These two values are not accepted as Android IDs.
        boolean isAndroidIdOk = (androidId != null && !androidId.equals("9774d56d682e549c") && !androidId.equals("0000000000000000"));

        if(!isAndroidIdOk && imei == null && iccid == null) {
            return null;
        }

        if(imei == null) {
            imei = "";
        }
        if(iccid == null) {
            iccid = "";
        }
        // Builds the UUID from string hashes: the Android ID in the high half, the IMEI and SIM
        // serial hashes in the low half, with missing parts hashed as empty strings.
        UUID uuid = new UUID((androidId == null ? "" : androidId).hashCode(), ((long)imei.hashCode() << 32) | iccid.hashCode());
        return uuid.toString();
    }

    /**
     * Keeps only the size bits of screenLayout.
     */
    public static int getScreenSize(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * Large and bigger layouts count as tablets.
     */
    public static boolean isTablet(Context context) {
        return getScreenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
