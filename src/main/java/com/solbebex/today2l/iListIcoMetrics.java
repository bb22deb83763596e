/*
 * Converts the ListIcoMetrics icon size and icon margin rectangle from dp to device pixels, using
 * a new metrics object on each call.
 */
package com.solbebex.today2l;

import android.graphics.Rect;

class iListIcoMetrics
{
    public static int ico_szMPX() {
        ListIcoMetrics mtr = new ListIcoMetrics();
        return AppMetrics.px_forDevice(mtr.ico_sz);
    }

    public static Rect ico_mrMPX() {
        ListIcoMetrics mtr = new ListIcoMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.ico_mr);
    }
}
