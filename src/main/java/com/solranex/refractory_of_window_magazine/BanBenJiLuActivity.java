/*
 * Reuses the about page's web view with its own title and address.
 */
package com.solranex.refractory_of_window_magazine;

import com.solranex.refractory_of_window_magazine.base.BaseConstants;

/**
 * 版本记录：与关于我们同样的网页界面，打开 BaseConstants.BanBen。
 */
public class BanBenJiLuActivity extends AboutUsActivity {
    {
        // Runs after the superclass's field initializers, so these values replace the about-page
        // ones.
        title = R.string.title_banben_jilu;
        url = BaseConstants.BanBen;
    }
}
