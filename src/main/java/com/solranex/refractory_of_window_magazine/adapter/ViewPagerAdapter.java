/*
 * Feeds the guide's pre-built page views to a ViewPager. Each position adds its own view to the
 * container, and the view is removed again when the pager drops it. When the last page is built,
 * its btnStart stores "seen" in the "Guide" preferences, opens HomeActivity and finishes the
 * guide; SplashActivity checks that same flag on the next launch.
 */
package com.solranex.refractory_of_window_magazine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solranex.refractory_of_window_magazine.HomeActivity;
import com.solranex.refractory_of_window_magazine.R;

import java.util.List;

/**
 * The guide pages' adapter. The last page's start button records that the guide
 * was seen and opens the home screen in place of the guide.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final List<View> views;
    private final Activity activity;

    public ViewPagerAdapter(List<View> views, Activity activity) {
        this.views = views;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        // Only the last page's layout has to contain btnStart. Re-creating that page sets the
        // listener again, replacing the old one.
        if (position == views.size() - 1) {
            view.findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so the flag is stored before the home screen
                    // starts.
                    activity.getSharedPreferences("Guide", Context.MODE_PRIVATE).edit().putBoolean("seen", true).commit();
                    activity.startActivity(new Intent(activity, HomeActivity.class));
                    // Finishing the guide keeps it out of the back stack, so Back from home does
                    // not return to it.
                    activity.finish();
                }
            });
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
