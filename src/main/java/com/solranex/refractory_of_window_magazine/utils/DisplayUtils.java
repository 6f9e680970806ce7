/*
 * Reads the screen's width and height in pixels from the display metrics and converts dp to px.
 */
package com.solranex.refractory_of_window_magazine.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具：屏幕宽高像素与 dp 转 px。
 */
public class DisplayUtils {

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5, where a bare cast would give 4.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
