/*
 * Shows a bottom-anchored single wheel of unit types. Finish returns the chosen label as "type"
 * and its id as "typeid" to the caller. It also stores the wheel position in the "AddressID"
 * preferences under "typeid".
 */
package com.solranex.refractory_of_window_magazine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranex.refractory_of_window_magazine.adapter.ArrayWheelAdapter;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;
import com.solranex.refractory_of_window_magazine.utils.DisplayUtils;
import com.solranex.refractory_of_window_magazine.widget.WheelView;

public class SelectTypeActivity extends Activity {

    private TextView txtFinishType;
    private WheelView wvType;
    /**
     * Wheel position i maps to dataID[i]. Entry 0, "不限", means no restriction on type.
     */
    public static String data[] = new String[]{
            "不限", "原料企业", "制品企业",
            "辅料企业", "设备企业", "钢铁企业",
            "铸造企业", "水泥企业", "玻璃企业",
            "陶瓷企业", "有色企业", "化工企业",
            "电力企业", "焦化企业", "工程承包企业",
            "其他下游企业", "科研院所"
    };
    private String chooseType;
    private LinearLayout activity_select_type;
    private SharedPreferences sp;
    /**
     * Each id string is its own index, so position 3 yields "3".
     */
    private static String dataID[] = new String[]{
            "0","1", "2", "3", "4","5", "6",
            "7","8", "9", "10","11", "12","13",
            "14","15", "16", "17"
    };

    private SharedPreferences.Editor editer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_type);
        BaseApplication.instance.addActivity(this);

        // editer writes to the same private "AddressID" preferences file.
        sp = getSharedPreferences("AddressID", MODE_PRIVATE);

        editer = sp.edit();


        Display display = this.getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参值
        // On a 1920 px display, this gives a 537 px high window anchored at the bottom.
        p.height = (int) (display.getHeight() * 0.28); // 高度设置为屏幕的0.28
        p.width = (int) (display.getWidth() * 1.0); // 宽度设置为屏幕的1.0
        this.getWindow().setAttributes(p); // 设置生效
        this.getWindow().setGravity(Gravity.BOTTOM); // 设置靠近屏幕底部
        initView();
    }



    private void initView() {
        txtFinishType = (TextView) findViewById(R.id.txtFinishType);
        wvType = (WheelView) findViewById(R.id.wvType);
        activity_select_type = (LinearLayout) this.findViewById(R.id.activity_select_type);
        ViewGroup.LayoutParams layoutParams = activity_select_type.getLayoutParams();
        if (BaseApplication.isPad(this)){
            // On a 1920 px screen, the root layout is 320 px tall on a pad and 384 px otherwise.
            layoutParams.height = DisplayUtils.getScreenHeightPixels(this)/6;
        }else {
            layoutParams.height = DisplayUtils.getScreenHeightPixels(this) / 5;
        }

        activity_select_type.setLayoutParams(layoutParams);
        // The adapter is set before the position is reset to the first entry.
        setUpData();
        wvType.setCurrentItem(0);
        wvType.setVisibleItems(7);

        txtFinishType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseType = data[wvType.getCurrentItem()];
                // Choosing "不限" sends an empty type, while typeid is still "0".
                if ("不限".equals(chooseType)) {
                    chooseType = "";
                }

                // The intent serves only as result data and is not started.
                Intent intent = new Intent(SelectTypeActivity.this, BasicInfoComActivity.class);
                intent.putExtra("type", chooseType);
                intent.putExtra("typeid", dataID[wvType.getCurrentItem()]);
                SelectTypeActivity.this.setResult(RESULT_OK, intent);

                //记录选择的单位类型
                editer.putInt("typeid", wvType.getCurrentItem());
                editer.commit();
                SelectTypeActivity.this.finish();
            }
        });
    }


    private void setUpData() {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(SelectTypeActivity.this, data);
        adapter.setTextColor(0xFF888888);
        wvType.setViewAdapter(adapter);
    }



}
