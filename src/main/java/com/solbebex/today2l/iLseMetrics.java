/*
 * Supplies LseMetrics values from a new object per call. The icon size, icon margins and bbtn size
 * are converted to device pixels. The caption and ant sizes are returned as raw sp.
 */
package com.solbebex.today2l;

import android.graphics.Rect;

class iLseMetrics
{
    public static int ico_szMPX() {
        LseMetrics mtr = new LseMetrics();
        return AppMetrics.px_forDevice(mtr.ico_sz);
    }

    public static Rect ico_mrMPX() {
        LseMetrics mtr = new LseMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.ico_mr);
    }

    public static int bbtn_szMPX() {
        LseMetrics mtr = new LseMetrics();
        return AppMetrics.px_forDevice(mtr.bbtn_sz);
    }

    /**
     * Passes the sp font size through px_forDevice as if it were dp. bfntSP below returns the same
     * field unconverted.
     */
    public static int bfnt_spMPX() {
        LseMetrics mtr = new LseMetrics();
        return AppMetrics.px_forDevice(mtr.bfnt_sp);
    }

    public static int bfntSP(){
        LseMetrics mtr = new LseMetrics();
        return mtr.bfnt_sp;
    }

    public static int capSP(){
        LseMetrics mtr = new LseMetrics();
        return mtr.cap_sp;
    }
    public static int antSP(){
        LseMetrics mtr = new LseMetrics();
        return mtr.ant_sp;
    }
}
