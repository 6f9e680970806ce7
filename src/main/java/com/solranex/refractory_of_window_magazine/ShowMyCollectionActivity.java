/*
 * Loads the address passed in the "img_url" extra into a full-screen WebView, with JavaScript on
 * and pinch zoom without on-screen controls.
 */
package com.solranex.refractory_of_window_magazine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solranex.refractory_of_window_magazine.base.BaseApplication;

public class ShowMyCollectionActivity extends AppCompatActivity {

    private WebView wvShowBigImg;
    private String img_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_my_collection);
        BaseApplication.instance.addActivity(this);
        wvShowBigImg = (WebView) findViewById(R.id.wvShowBigImg);

        Intent intent = getIntent();
        // The extra replaces the "" default. It is null when the caller did not set it.
        img_url = intent.getStringExtra("img_url");



        WebSettings settings = wvShowBigImg.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // A wide viewport combined with overview mode zooms out so the loaded content first fits
        // the screen width.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        wvShowBigImg.loadUrl(img_url);


    }
}
