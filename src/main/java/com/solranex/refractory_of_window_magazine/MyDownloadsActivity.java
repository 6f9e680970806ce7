/*
 * Hosts two tabs, for downloaded and downloading items, in a ViewPager bound to a TabLayout, with
 * a txtEdit button that toggles an edit mode. The button's label is the mode state, and each
 * change is broadcast as the delete or cancel resource string on the default EventBus. The
 * activity registers on that bus in onCreate and unregisters in onDestroy; its own Edit subscriber
 * resets the label when the string a arrives.
 */
package com.solranex.refractory_of_window_magazine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.fragment.DownloadedFragment;
import com.solranex.refractory_of_window_magazine.fragment.DownloadingFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyDownloadsActivity extends BaseActivity {

    /**
     * Public so other code can reach the edit button; its label reads delete while browsing and
     * cancel while editing.
     */
    public TextView txtEdit;

    private String[] titles;
    private List<Fragment> fragments = new ArrayList<>();
    private TabLayout tablayout;
    private ViewPager viewPager;
    private TabFragmentAdapter tabFragmentAdapter;
    private boolean ISEDIT = false;
    private boolean ISALL = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_downloads);
        //添加Activity到堆栈
        BaseApplication.instance.addActivity(this);
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // The order of the titles must match the order of the fragments list: index 0 is
        // downloaded and index 1 is downloading.
        titles = new String[]{getResources().getString(R.string.downloaded), getResources().getString(R.string.downloading)};
        txtEdit = (TextView) findViewById(R.id.txtEdit);
        txtEdit.setVisibility(View.VISIBLE);
        txtTitle.setText(R.string.myDownload);
        fragments.add(DownloadedFragment.newInstance("", ""));
        fragments.add(DownloadingFragment.newInstance("", ""));
        tablayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 2 keeps both tab fragments alive, so neither is destroyed when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(2);
        tabFragmentAdapter = new TabFragmentAdapter(titles, getSupportFragmentManager());
        viewPager.setAdapter(tabFragmentAdapter);
        tablayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching tabs while editing resets the label and posts cancel, so edit mode
                // does not carry over to the other tab.
                if (!txtEdit.getText().toString().equals(getResources().getString(R.string.delete))) {
                    txtEdit.setText(getResources().getString(R.string.delete));
                    EventBus.getDefault().post(getResources().getString(R.string.cancel));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtEdit.getText().toString().equals(getResources().getString(R.string.delete))) {
                    txtEdit.setText(getResources().getString(R.string.cancel));
                    EventBus.getDefault().post(getResources().getString(R.string.delete));
                } else {
                    txtEdit.setText(getResources().getString(R.string.delete));
                    EventBus.getDefault().post(getResources().getString(R.string.cancel));
                }
            }
        });
    }

    @Subscribe
    public void Edit(String str) {
        if (str.equals("a")) {
            txtEdit.setText("删除");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public class TabFragmentAdapter extends FragmentPagerAdapter {
        private String[] titles;

        public TabFragmentAdapter(String[] titles, FragmentManager fm) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from titles, so titles and fragments must have the same length, two
            // here.
            return titles.length;
        }

        //viewpager中的导航位签，必须重新写这个方法，不然不显示标题名
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
