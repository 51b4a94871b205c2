package com.altemex.Tools.Util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.util.Random;

/**
 * Screen sizes, text measures and the marker position for ScanView.
 */
public final class ScreenUtils {

    private static final Random RANDOM = new Random();

    private ScreenUtils() {
    }

    public static int dp2px(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    public static int getTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /**
     * X of a camera marker in ScanView: a random point in the middle two thirds of the width,
     * so the marker sits over the radar circles drawn around the horizontal centre.
     */
    public static int getPointX(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return width / 6 + RANDOM.nextInt(Math.max(1, width * 2 / 3));
    }

    /**
     * Y of a camera marker in ScanView: a random point above the radar centre (drawn at 7/9 of
     * the height), between 1/3 and 2/3 of the height.
     */
    public static int getPointY(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        return height / 3 + RANDOM.nextInt(Math.max(1, height / 3));
    }
}
