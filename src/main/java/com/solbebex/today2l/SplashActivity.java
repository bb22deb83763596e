package com.solbebex.today2l;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher activity, also opened by the widget's tap: it opens the main screen and closes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
