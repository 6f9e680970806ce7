package com.solranex.refractory_of_window_magazine;

import android.os.Bundle;
import android.webkit.WebView;

import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.base.BaseConstants;

/**
 * 版本记录（原文件缺失）：按 NewEventActivity 的样式在 WebView 中打开 BaseConstants.BanBen。
 */
public class BanBenJiLuActivity extends BaseActivity {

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
        txtTitle.setText(R.string.title_banben_jilu);
        webviewNew = (WebView) findViewById(R.id.webviewNew);
        webviewNew.getSettings().setJavaScriptEnabled(true);
        webviewNew.loadUrl(BaseConstants.BanBen);
    }
}
