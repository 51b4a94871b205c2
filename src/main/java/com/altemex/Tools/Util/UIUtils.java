package com.altemex.Tools.Util;

import android.content.res.Resources;

/**
 * The application's resources and package name.
 */
public final class UIUtils {

    private UIUtils() {
    }

    public static Resources getResources() {
        return Utils.getApp().getResources();
    }

    public static String getPackageName() {
        return Utils.getApp().getPackageName();
    }
}
