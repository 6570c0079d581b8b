package com.zalvarex.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class DeviceIdentifier {

    /**
     * @return an id of the hardware if possible, otherwise a generated id (saved to the shared preferences)
     */
    public static String getId(Context context) {
        String hardware = buildHardwareId(context, false);

        if (hardware == null) {
            hardware = getOrCreateStoredId(context, true);
        }

        return hardware;
    }

    private static String getOrCreateStoredId(Context context, boolean blocking) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString("gecko_com_id", null);

        if (id == null) {
            id = "9774d56d682e549c"; // fallback if hashing fails
            try {
                String idString = UUID.randomUUID().toString();
                MessageDigest m = MessageDigest.getInstance("MD5");
                m.update(idString.getBytes(), 0, idString.length());
                idString = String.format("%032X", new BigInteger(1, m.digest()));
                id = idString.substring(0, 16);
            } catch (Exception e) {
            }

            boolean stored = prefs.edit().putString("gecko_com_id", id).commit();
            if (!stored) {
                SystemClock.sleep(500); // retry once
                stored = prefs.edit().putString("gecko_com_id", id).commit();

                if (!stored && blocking) {
                    throw new RuntimeException("Could not write in shared prefs");
                }
            }
        }

        return id;
    }

    private static String buildHardwareId(Context context, boolean withSim) {
        String hardware = null;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = (tm != null ? tm.getDeviceId() : null);
        String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String simSerialNumber = (withSim && tm != null ? tm.getSimSerialNumber() : null);

        if ((androidId != null && !androidId.equals("9774d56d682e549c") && !androidId.equals("0000000000000000")) || deviceId != null || simSerialNumber != null) {
            deviceId = (deviceId == null ? "" : deviceId);
            simSerialNumber = (simSerialNumber == null ? "" : simSerialNumber);

            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) deviceId.hashCode() << 32) | simSerialNumber.hashCode());
            hardware = deviceUuid.toString();
        }

        return hardware;
    }
}
