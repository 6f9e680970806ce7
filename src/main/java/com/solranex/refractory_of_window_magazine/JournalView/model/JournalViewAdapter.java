/*
 * Pages a journal in a ViewPager with one WebView per page and relays taps and in-page jumps to a
 * ToSing listener. Each page loads either its remote path or a file in the external cache under
 * magazine_open/filesName, depending on the static isnet flag set when the detail was loaded. A
 * touch listener tracks finger positions in shared fields and turns small movements into a delayed
 * show call. A JavaScript bridge named "clds" lets page scripts request a page change.
 */
package com.solranex.refractory_of_window_magazine.JournalView.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solranex.refractory_of_window_magazine.JournalView.model.entity.JournalDateilBean;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import timber.log.Timber;

import java.util.List;

public class JournalViewAdapter extends PagerAdapter {

    private Context context;
    private List<JournalDateilBean.PagesBean> list;
    private String filesName;
    /**
     * Receiver for tap and jump events; it is set through setToSing and may be null.
     */
    private ToSing toSing;

    /**
     * Finger positions shared by every page's touch listener: the down point and the latest point,
     * compared on release.
     */
    private float mPosX;
    private float mPosY;
    private float mCurPosX;
    private float mCurPosY;


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter; message 2 and posted jumps therefore run on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // Message 2 is the delayed tap sent by the touch listener, and it calls isShow on
                // the listener.
                case 2:
                    toSing.isShow();
                    break;
            }
        }
    };

    public void setToSing(ToSing toSing) {
        this.toSing = toSing;
    }

    public JournalViewAdapter(List<JournalDateilBean.PagesBean> list, Context context, String filesName) {
        this.list = list;
        this.context = context;
        this.filesName = filesName;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        String type = list.get(position).getType();
        final WebView webView = new WebView(context);

        //开放webView本身的缩放权限
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        if (JournalDateilBean.isnet) {
            webView.loadUrl(list.get(position).getPath());
        } else {
            webView.loadUrl("file:///" + BaseApplication.instance.getExternalCacheDir() + "/magazine_open/" + filesName + "/" + list.get(position).getName() + "." + list.get(position).getType());
        }

        // Links open inside the same WebView; returning true tells the WebView that the load was
        // handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes Isjs to page scripts as the JavaScript object clds.
        webView.addJavascriptInterface(new Isjs(), "clds");
        webView.setPadding(0, 0, 0, 40);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://手指按下
                        mPosX = event.getX();
                        mPosY = event.getY();
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE://手指移动
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        Timber.d("X的移动：%f,Y的移动：%f", mCurPosX, mCurPosY);
                        break;
                    case MotionEvent.ACTION_UP://手指松开
                        // A release within 15 pixels of the down point on both axes counts as a
                        // tap. For example, down at (100, 200) and up at (110, 205) gives moves of
                        // 10 and 5, so message 2 fires 500 ms later.
                        if ((Math.abs(mCurPosX - mPosX) < 15) && (Math.abs(mCurPosY - mPosY) < 15)) {
                            handler.sendEmptyMessageDelayed(2, 500);
                        }
                        break;
                }
                return false;//防止影响onclick实践
            }
        });
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toSing != null) {
                    toSing.isShow();
                }
            }
        });
        // The WebView itself is the page key, which is why isViewFromObject compares by identity
        // and destroyItem removes it directly.
        container.addView(webView);
        return webView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Page scripts call these methods on a WebView background thread, so the work is handed to the
     * handler.
     */
    class Isjs {

        @JavascriptInterface
        public void jump(final int page) {
            if (toSing != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Turns the script's page number into a zero-based index, so jump(3) asks
                        // for index 2.
                        toSing.go(page - 1);
                    }
                });

            }
        }
    }

    /**
     * Listener for taps through isShow and for in-page jumps through go, which takes a zero-based
     * page index.
     */
    public interface ToSing {
        void isShow();

        void go(int id);
    }
}
