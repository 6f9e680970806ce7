/*
 * Base for the app's screens. initView finds the shared title bar and makes the back button close
 * the screen, and openActivity starts another screen with optional extras and a left-push
 * animation. Subclasses set their layout before calling initView and call super.onClick to keep
 * the back behaviour.
 */
package com.solranex.refractory_of_window_magazine.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solranex.refractory_of_window_magazine.R;

/**
 * 界面基类：标题栏 txtTitle、返回键 imgBack，打开界面带左滑动画。
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected TextView txtTitle;
    protected ImageView imgBack;

    /**
     * 查找标题栏，返回键关闭当前界面
     */
    protected void initView() {
        // Both views must already exist in the layout set by setContentView.
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            finish();
        }
    }

    protected void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    protected void openActivity(Class<?> pClass, Bundle bundle) {
        Intent intent = new Intent(this, pClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // Must follow startActivity to replace the default transition for this launch.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
