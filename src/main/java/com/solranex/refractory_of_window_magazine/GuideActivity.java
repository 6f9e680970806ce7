/*
 * Shows a full-screen, swipeable guide of four inflated pages in a ViewPager, with a row of dot
 * indicators. The dots are the first children of the ll container, one per page. The current
 * page's dot is disabled and all the others are enabled. onPageSelected passes the new position to
 * setCurrentDot, which moves the disabled state from the old dot to the new one. initDots must run
 * after initViews, because it sizes the dot array from views.
 */
package com.solranex.refractory_of_window_magazine;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solranex.refractory_of_window_magazine.adapter.ViewPagerAdapter;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

    private ViewPager vp;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;
    private ImageView[] dots;
    /**
     * The index of the page whose dot is currently disabled.
     */
    private int currentIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        BaseApplication.instance.addActivity(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        initDots();
    }


    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        views = new ArrayList<>();
        views.add(inflater.inflate(R.layout.yindao1, null));
        views.add(inflater.inflate(R.layout.yindao2, null));
        views.add(inflater.inflate(R.layout.yindao3, null));
        views.add(inflater.inflate(R.layout.yindao4, null));
        vpAdapter = new ViewPagerAdapter(views, this);
        vp = (ViewPager) findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);
    }

    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        dots = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {
            // The ll layout must have at least as many children as there are pages; child i serves
            // as the dot for page i.
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
        }
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
    }

    /**
     * 设置当前的引导页
     */
    private void setCurrentDot(int position) {
        // Positions outside 0..size-1 (0..3 for four pages) and reselecting the current page are
        // ignored, so a dot is never toggled twice.
        if (position < 0 || position > views.size() - 1 || currentIndex == position) {
            return;
        }
        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = position;
    }

    /**
     * Scroll callbacks are not used; only a completed page selection updates the dots.
     */
    public void onPageScrollStateChanged(int arg0) {

    }


    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    public void onPageSelected(int arg0) {
        setCurrentDot(arg0);
    }

}
