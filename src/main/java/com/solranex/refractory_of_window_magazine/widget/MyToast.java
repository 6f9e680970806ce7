/*
 * Keeps no state; the toast uses the application context from BaseApplication.instance, so callers
 * need no Activity.
 */
package com.solranex.refractory_of_window_magazine.widget;

import android.widget.Toast;

import com.solranex.refractory_of_window_magazine.base.BaseApplication;

/**
 * 提示：构造即显示短 Toast。
 */
public class MyToast {

    public MyToast(String text) {
        Toast.makeText(BaseApplication.instance, text, Toast.LENGTH_SHORT).show();
    }
}
