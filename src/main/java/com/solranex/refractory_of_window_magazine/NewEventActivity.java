/*
 * Hosts a WebView that loads the news page at BaseConstants.NewEvent with JavaScript and zoom
 * enabled. The title-bar back button and the hardware back key follow the same rule: step back
 * through the WebView's history while it has any, and close the activity once it has none.
 */
package com.solranex.refractory_of_window_magazine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.base.BaseConstants;

public class NewEventActivity extends BaseActivity {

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
        txtTitle.setText(R.string.news);
        webviewNew= (WebView) findViewById(R.id.webviewNew);

        // Replaces the inherited back-button handling so that page history is walked before the
        // screen closes.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webviewNew.canGoBack()){
                    webviewNew.goBack();
                }else {
                    finish();
                }

            }
        });
        //设置能够解析Javascript
        webviewNew.getSettings().setJavaScriptEnabled(true);
        //设置支持缩放
        webviewNew.getSettings().setSupportZoom(true);
        //设置出现缩放工具
        webviewNew.getSettings().setBuiltInZoomControls(true);
        //扩大比例的缩放
        webviewNew.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        webviewNew.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Used together with the wide viewport setting, this starts pages zoomed out to fit the
        // screen width.
        webviewNew.getSettings().setLoadWithOverviewMode(true);
        webviewNew.loadUrl(BaseConstants.NewEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (webviewNew.canGoBack()){
            webviewNew.goBack();
        }else {
            finish();
        }
        // Returning true consumes the back key, so the default finish does not run while the
        // WebView still has history.
        return true;
    }
}
