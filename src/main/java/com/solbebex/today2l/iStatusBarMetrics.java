/*
 * Supplies StatusBarMetrics values from a new object per call. Icon size and button height become
 * device pixels. Text and button font sizes stay in sp. The bar and text padding rectangles are
 * converted from dp to device pixels.
 */
package com.solbebex.today2l;

import android.graphics.Rect;

class iStatusBarMetrics
{
    public static int ico_szMPX(){
        StatusBarMetrics mtr = new StatusBarMetrics();
        return AppMetrics.px_forDevice(mtr.ico_sz);
    }
    /**
     * YnPop uses this height to scale its button background to twice the height in width.
     */
    public static int btn_bhMPX(){
        StatusBarMetrics mtr = new StatusBarMetrics();
        return AppMetrics.px_forDevice(mtr.btn_bh);
    }
    public static int txt_szSP(){
        StatusBarMetrics mtr = new StatusBarMetrics();
        return mtr.txt_sp;
    }
    public static int btn_szSP(){
        StatusBarMetrics mtr = new StatusBarMetrics();
        return mtr.btn_sp;
    }
    public static Rect bar_pdMPX(){
        StatusBarMetrics mtr = new StatusBarMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.bar_pd);
    }
    public static Rect txt_pdMPX(){
        StatusBarMetrics mtr = new StatusBarMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.txt_pd);
    }
}
