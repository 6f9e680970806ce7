package com.solranex.refractory_of_window_magazine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: the first run goes to the guide, later runs straight to the home screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In the shown code only the guide's last page sets this, so every start shows the guide
        // until then.
        boolean seen = getSharedPreferences("Guide", MODE_PRIVATE).getBoolean("seen", false);
        startActivity(new Intent(this, seen ? HomeActivity.class : GuideActivity.class));
        // Finished so that Back from the next screen does not return here.
        finish();
    }
}
