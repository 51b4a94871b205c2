package com.altemex.Tools.cache;

/**
 * App-wide constants.
 */
public final class AppConstants {

    private AppConstants() {
    }

    /**
     * The app's folder for files, ending in "/": its files dir, which the FileProvider's
     * files-path shares (camera photos, the update APK). Set by AppContext.init.
     */
    public static String savePath = "";

    public static final String urlAboutUs = "http://api.service.example:85/pages/about.html";
    public static final String urlHelpQues = "http://api.service.example:85/pages/help.html";
    public static final String urlUserPrivacy = "http://api.service.example:85/pages/privacy.html";

    /** Bytes per BLE write (the payload of the default 23-byte ATT MTU). */
    public static final int BleDataMtu = 20;

    /** The ATT MTU in use; no larger MTU is requested, so the default 23. */
    public static final int Mtu = 23;
}
