/*
 * Converts the FieldIcoMetrics icon size and margin rectangle from dp to device pixels through
 * AppMetrics, using a new metrics object per call.
 */
package com.solbebex.today2l;

import android.graphics.Rect;

class iFieldIcoMetrics
{
    public static int ico_szMPX() {
        FieldIcoMetrics mtr = new FieldIcoMetrics();
        return AppMetrics.px_forDevice(mtr.ico_sz);
    }

    public static Rect ico_mrMPX() {
        FieldIcoMetrics mtr = new FieldIcoMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.ico_mr);
    }
}
