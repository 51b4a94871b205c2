package com.altemex.Tools.Util;

import android.app.Application;

/**
 * Keeps the application context for the helpers of this package.
 */
public final class Utils {

    private static Application app;

    private Utils() {
    }

    public static void init(Application application) {
        app = application;
    }

    static Application getApp() {
        return app;
    }
}
