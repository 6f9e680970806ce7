/*
 * Shows a hint panel docked at the bottom of the screen at full display width. As soon as it is
 * created, it writes true under "Hint" in the "Hint" preferences file, so it is recorded as shown.
 * A tap anywhere on the root layout closes it. The preferences editor is also exposed through the
 * public static field et.
 */
package com.solranex.refractory_of_window_magazine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.solranex.refractory_of_window_magazine.base.BaseApplication;

public class HintActivity extends Activity {
    private RelativeLayout activity_hint;
    private SharedPreferences sp;
    public static SharedPreferences.Editor et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint);
        BaseApplication.instance.addActivity(this);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Multiplying by 1.0 keeps the full display width, and the window is then aligned to the
        // bottom edge.
        lp.width = (int) (display.getWidth() * 1.0);
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        activity_hint = (RelativeLayout) findViewById(R.id.activity_hint);
        // Mode 0 is Context.MODE_PRIVATE.
        sp = getSharedPreferences("Hint", 0);
        et = sp.edit();
        et.putBoolean("Hint", true);
        // commit writes synchronously before the tap listener is set, so the flag is stored even
        // if the user dismisses the hint at once.
        et.commit();
        activity_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
