package com.altemex.Tools.Util;

import android.util.Log;

/**
 * Log output to android.util.Log, switched on or off through the Builder.
 */
public final class LogUtils {

    private static final String TAG = "AlteMex";
    private static boolean logSwitch = true;

    private LogUtils() {
    }

    public static class Builder {
        public Builder setLogSwitch(boolean logSwitch) {
            LogUtils.logSwitch = logSwitch;
            return this;
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (logSwitch) Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (logSwitch) Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (logSwitch) Log.d(TAG, String.valueOf(msg));
    }
}
