/*
 * Shows a bottom-anchored picker with two linked wheels, year and month, and returns the chosen
 * pair to the caller as the "year" and "month" extras. The year and month tables come first from
 * the cached response under "time". A POST to the journal-years service then rebuilds them when it
 * succeeds. Both paths fill the static YEAR and MONTH tables and call setUpData. Turning the year
 * wheel reloads the month wheel from the matching MONTH row, and the Finish button reads both
 * tables using yearIndex and monthIndex.
 */
package com.solranex.refractory_of_window_magazine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.solranex.refractory_of_window_magazine.adapter.ArrayWheelAdapter;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.beans.Year;
import com.solranex.refractory_of_window_magazine.utils.ACache;
import com.solranex.refractory_of_window_magazine.utils.DisplayUtils;
import timber.log.Timber;
import com.solranex.refractory_of_window_magazine.widget.OnWheelChangedListener;
import com.solranex.refractory_of_window_magazine.widget.WheelView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SelectTimeActivity extends Activity {

    private TextView txtFinish;

    // months
    @SuppressWarnings("SpellCheckingInspection")
    public static String[][] MONTH;

    // years
    @SuppressWarnings("SpellCheckingInspection")
    public static String[] YEAR;
    private WheelView wvYear, wvMonth;
    /**
     * yearIndex is set only in updateMonth, and monthIndex only by the month wheel's listener.
     */
    private int yearIndex = 0, monthIndex = 0;
    /**
     * Both start as "", so if a table is still null at Finish, the caller gets an empty string for
     * that extra.
     */
    private String year = "", month = "";
    private ACache aCache;
    private LinearLayout activity_select_time;
    private TextView txtbuxian;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time);
        BaseApplication.instance.addActivity(this);
        initView();
    }

    private void initView() {
        aCache = ACache.get(this);
        Display display = this.getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参值
        // With a 1920 px tall display, this makes the window 576 px high at full width.
        p.height = (int) (display.getHeight() * 0.3); // 高度设置为屏幕的0.3
        p.width = (int) (display.getWidth() * 1.0); // 宽度设置为屏幕的1.0
        this.getWindow().setAttributes(p); // 设置生效

        this.getWindow().setGravity(Gravity.BOTTOM); // 设置靠近屏幕底部

        txtFinish = (TextView) findViewById(R.id.txtFinish);
        wvYear = (WheelView) findViewById(R.id.wvYear);
        wvMonth = (WheelView) findViewById(R.id.wvMonth);
        txtbuxian = (TextView) findViewById(R.id.txtbuxian);
        txtbuxian.setVisibility(View.GONE);
        activity_select_time = (LinearLayout) this.findViewById(R.id.activity_select_time);
        ViewGroup.LayoutParams layoutParams = activity_select_time.getLayoutParams();

        if (BaseApplication.isPad(this)) {
            // On a 1920 px screen, the root layout is 320 px tall on a pad and 480 px otherwise.
            layoutParams.height = DisplayUtils.getScreenHeightPixels(this) / 6;
        } else {
            layoutParams.height = DisplayUtils.getScreenHeightPixels(this) / 4;
        }
        activity_select_time.setLayoutParams(layoutParams);

        wvYear.setVisibleItems(7);
        wvMonth.setVisibleItems(7);
        // The cache fills the wheels at once, or closes the activity when nothing is cached. The
        // network request then refreshes both wheels if it succeeds.
        getTime();
        getJournalYears();  //在线获取


        wvYear.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reloading the month row also re-reads the year wheel's position into yearIndex
                // and moves the month wheel back to its first entry.
                updateMonth(MONTH);
            }
        });

        wvMonth.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                monthIndex = newValue;
            }
        });

        txtFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (YEAR != null) {
                    year = YEAR[yearIndex];
                }

                if (MONTH != null) {
                    // MONTH[yearIndex] must have more than monthIndex entries, so this relies on
                    // the month wheel having been rebuilt for the current year.
                    month = MONTH[yearIndex][monthIndex];
                }

                // The buxian label is entry 0 of every row. Choosing it sends the year with an
                // empty month.
                if (getResources().getString(R.string.buxian).equals(month)) {
                    if (YEAR != null) {
                        year = YEAR[yearIndex];
                    }
                    month = "";
                }


                // The intent is only handed back through setResult and is never started. The
                // HomeActivity component is carried along but has no effect here.
                Intent intent = new Intent(SelectTimeActivity.this, HomeActivity.class);
                intent.putExtra("year", year);
                intent.putExtra("month", month);

                Timber.d("@@@@@ year  " + year);
                Timber.d("@@@@@ month  " + month);
                SelectTimeActivity.this.setResult(RESULT_OK, intent);
                SelectTimeActivity.this.finish();
            }
        });

        // txtbuxian is hidden in initView. If it is shown, tapping it returns RESULT_OK with no
        // year or month extras.
        txtbuxian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectTimeActivity.this, HomeActivity.class);

                SelectTimeActivity.this.setResult(RESULT_OK, intent);
                SelectTimeActivity.this.finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    //在线获取
    private void getJournalYears() {

        RequestParams rqparams = new RequestParams("http://www.journal-host.example/Journal/getJournalYears");
        // The request posts category=1. Success is signalled by a JSON body whose "status" is
        // "success" and whose "data" is an array of Year objects.
        rqparams.addBodyParameter("category", "1");
        x.http().request(HttpMethod.POST, rqparams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Timber.d("@@@@@@@@" + result);

                System.out.println("@@@  result=" + result);
                if (result != null) {
                    String status = JSON.parseObject(result).getString("status");
                    if (status.equals("success")) {
                        String data = JSON.parseObject(result).getString("data");
                        List<Year> years = JSON.parseArray(JSONArray.parseArray(data).toJSONString(), Year.class);
                        YEAR = new String[years.size()];

                        for (int i = 0; i < years.size(); i++) {
                            if (i == 0) {
                                YEAR[i] = years.get(i).getYear();
                                // The months string is split on ';' after the label is prepended,
                                // so index 0 is the "any" entry. For example, "1;2" becomes
                                // [label, "1", "2"].
                                years.get(i).setMounths((getResources().getString(R.string.buxian) + ";" + years.get(i).getMonth()).split(";"));
                            } else {
                                YEAR[i] = years.get(i).getYear() + "年";
                                years.get(i).setMounths((getResources().getString(R.string.buxian) + ";" + years.get(i).getMonth()).split(";"));
                            }

                            for (int j = 0; j < years.get(i).getMounths().length; j++) {
                                if (j == 0) {
                                    // Entry 0 keeps the label without a suffix. Other entries gain
                                    // "月", so [label, "1", "2"] becomes [label, "1月", "2月"].
                                    years.get(i).getMounths()[j] = years.get(i).getMounths()[j];
                                } else {
                                    years.get(i).getMounths()[j] = years.get(i).getMounths()[j] + "月";
                                }
                            }

                        }


                        MONTH = new String[years.size()][];
                        for (int i = 0; i < years.size(); i++) {
                            MONTH[i] = years.get(i).getMounths();

                            // setUpData runs once, after the last row is built. An empty data
                            // array leaves the wheels as the cache set them.
                            if (i == years.size() - 1) {
                                setUpData(YEAR, MONTH);
                            }

                        }
                        // 存缓存
                        aCache.put("time", result);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, and the wheels keep the cached data.
                Timber.d("@@@@@@@@ onError " + ex);
                System.out.println("@@@  ex=" + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }


    /**
     * The parameters shadow the static fields of the same names. The year wheel is reset to 0
     * before its adapter is replaced so that updateMonth reads a valid position.
     */
    private void setUpData(String[] YEAR, String[][] MONTH) {
        wvYear.setCurrentItem(0);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(SelectTimeActivity.this, YEAR);
        adapter.setTextColor(0xFF888888);
        wvYear.setViewAdapter(adapter);
        updateMonth(MONTH);
    }

    private void updateMonth(String[][] MONTH) {
        // The year wheel's current position picks the MONTH row, so MONTH needs at least as many
        // rows as YEAR has entries.
        yearIndex = wvYear.getCurrentItem();
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(SelectTimeActivity.this, MONTH[yearIndex]);
        adapter.setTextColor(0xFF888888);
        wvMonth.setViewAdapter(adapter);
        wvMonth.setCurrentItem(0);
    }


    // 读取缓存的年月数据，无缓存时关闭
    private void getTime() {


        String asString = aCache.getAsString("time");
        if (asString != null) {

            String status = JSON.parseObject(asString).getString("status");
            if (status.equals("success")) {
                String data = JSON.parseObject(asString).getString("data");

                List<Year> years = JSON.parseArray(JSONArray.parseArray(data).toJSONString(), Year.class);
                YEAR = new String[years.size()];


                // The cached tables are built like the downloaded ones in getJournalYears.
                for (int i = 0; i < years.size(); i++) {
                    // This builds the same labels as the download path: no suffix on the first
                    // year and "年" on every other year.
                    YEAR[i] = i == 0 ? years.get(i).getYear() : years.get(i).getYear() + "年";
                    String month1 = years.get(i).getMonth();
                    years.get(i).setMounths((getResources().getString(R.string.buxian) + ";" + month1).split(";"));
                    // Starting at 1 leaves the buxian entry at index 0 without the "月" suffix.
                    for (int j = 1; j < years.get(i).getMounths().length; j++) {
                        years.get(i).getMounths()[j] = years.get(i).getMounths()[j] + "月";
                    }
                }


                MONTH = new String[years.size()][];
                for (int i = 0; i < years.size(); i++) {
                    MONTH[i] = years.get(i).getMounths();

                    if (i == years.size() - 1) {
                        setUpData(YEAR, MONTH);
                    }

                }
            }

        } else {
            this.finish();
        }

    }

}
