/*
 * Shows a titled web page. onCreate sets the shared new-event layout and calls initView, which
 * lets BaseActivity find the title bar first, then writes title into it and loads url in a WebView
 * with JavaScript on.
 */
package com.solranex.refractory_of_window_magazine;

import android.os.Bundle;
import android.webkit.WebView;

import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.base.BaseConstants;

/**
 * 关于我们：按 NewEventActivity 的样式在 WebView 中打开 BaseConstants.MagazineAbout。
 */
public class AboutUsActivity extends BaseActivity {

    /**
     * title and url are protected and not final, so a subclass's instance initializer can replace
     * both before onCreate reads them.
     */
    protected int title = R.string.title_about_us;
    protected String url = BaseConstants.MagazineAbout;
    private WebView webviewNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_event);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText(title);
        webviewNew = (WebView) findViewById(R.id.webviewNew);
        webviewNew.getSettings().setJavaScriptEnabled(true);
        webviewNew.loadUrl(url);
    }
}
