package com.altemex.Tools.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences.
 */
public final class SPUtils {

    private static final String SP_NAME = "spUtils";
    private static SPUtils instance;
    private final Context context;
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** One instance per application context (a new Application, as in each test, gets its own). */
    public static synchronized SPUtils getInstance() {
        Context context = Utils.getApp();
        if (instance == null || instance.context != context) {
            instance = new SPUtils(context);
        }
        return instance;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }
}
