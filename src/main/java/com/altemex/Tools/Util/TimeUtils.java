package com.altemex.Tools.Util;

import java.util.Locale;

/**
 * Countdown text.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** Seconds to "mm:ss"; 0 and negative values give "00:00". */
    public static String seconds2Time(int seconds) {
        if (seconds <= 0) {
            return "00:00";
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
