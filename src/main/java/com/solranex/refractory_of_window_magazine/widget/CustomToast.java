/*
 * Shows short toasts through BaseApplication.instance.
 */
package com.solranex.refractory_of_window_magazine.widget;

import android.widget.Toast;

import com.solranex.refractory_of_window_magazine.base.BaseApplication;

/**
 * 提示：以 Application 为上下文显示短 Toast。
 */
public class CustomToast {

    public static void showToast(String text) {
        // With the application as context, a screen can show a toast and finish at once, as
        // BasicInfoComActivity does after saving.
        Toast.makeText(BaseApplication.instance, text, Toast.LENGTH_SHORT).show();
    }
}
