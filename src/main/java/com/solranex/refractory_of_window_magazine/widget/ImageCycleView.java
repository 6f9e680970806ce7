/*
 * Shows ad images in a ViewPager that advances every three seconds. setImageResources builds one
 * image per ad, asks the listener to load each one, wires taps to report the ad's index, installs
 * an adapter and starts the timer. startImageCycle is the only place that schedules a step:
 * touches, attaching and each step reschedule, and detaching cancels.
 */
package com.solranex.refractory_of_window_magazine.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solranex.refractory_of_window_magazine.beans.Advertisement;

import java.util.ArrayList;
import java.util.List;

/**
 * The home ad carousel: a ViewPager of the ads' images that moves on by itself every
 * few seconds and by swipe; a tap reports the ad's position.
 */
public class ImageCycleView extends FrameLayout {

    /**
     * Milliseconds between automatic moves.
     */
    private static final long DELAY = 3000;
    private final ViewPager pager;
    private final Handler handler = new Handler();
    /**
     * Each run moves one page and schedules the next, so the cycle repeats until cancelled; with 3
     * ads it goes 0, 1, 2, 0.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps the last page to the first. It runs only after startImageCycle
            // found more than one page.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
            startImageCycle();
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageResources(List<Advertisement> ads, final ImageCycleViewListener listener) {
        final List<ImageView> images = new ArrayList<>();
        for (int i = 0; i < ads.size(); i++) {
            // A final copy of i for the click lambda, so each image reports its own index.
            final int position = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(v -> listener.onImageClick(position, v));
            // Loading is left to the listener, which is called once per ad while the views are
            // built.
            listener.displayImage(ads.get(i).getImgUrl(), image);
            images.add(image);
        }
        // A new adapter replaces any earlier one, so calling this again swaps the whole set of
        // ads.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(images.get(position));
                return images.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        startImageCycle();
    }

    // Every touch (a swipe, a tap) puts the next automatic move a full delay away.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        startImageCycle();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startImageCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending step so nothing moves the pager while it is off screen.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    // Runs only while shown and holding more than one ad.
    private void startImageCycle() {
        // Removing first keeps at most one step pending, so repeated calls postpone the next move
        // instead of stacking moves.
        handler.removeCallbacks(next);
        if (isAttachedToWindow() && pager.getAdapter() != null && pager.getAdapter().getCount() > 1) {
            handler.postDelayed(next, DELAY);
        }
    }

    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);

        void displayImage(String url, ImageView imageView);
    }
}
