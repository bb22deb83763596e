/*
 * Shows the in-app browser's settings as the whole content view, filled with a single
 * PrefWebFrame.
 */
package com.solbebex.today2l;

import android.app.Activity;
import android.os.Bundle;

/**
 * The in-app browser's settings: hosts PrefWebFrame.
 */
public class PrefWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first creation: after a recreation the fragment manager restores the frame
        // itself, and replacing again would build a second one.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PrefWebFrame()).commit();
    }
}
