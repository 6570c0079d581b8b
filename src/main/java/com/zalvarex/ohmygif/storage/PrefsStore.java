/*
 * Base class that gives subclasses typed read and write access to the app's default
 * SharedPreferences, fetched from the App context on every call. A getter returns its default when
 * the key is absent. Each put writes a single key and commits it before returning.
 */
package com.zalvarex.ohmygif.storage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralledor.ohmygif.App;

public abstract class PrefsStore {

    public String getString(String key, String vdef) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        return sp.getString(key, vdef);
    }

    public void putString(String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit() writes to disk on the calling thread. Its success result is discarded.
        editor.commit();
    }

    public int getInt(String key, int vdef) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return sp.getInt(key, vdef);
    }

    public void putInt(String key, int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public long getLong(String key, long vdef) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        return sp.getLong(key, vdef);
    }

    public void putLong(String key, long value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean vdef) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        return sp.getBoolean(key, vdef);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

}
