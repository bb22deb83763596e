/*
 * Supplies MainMetrics values from a new object per call. Sizes named in sp (the list bar label
 * and the mtc section font) are returned unchanged. Button, important, section height and section
 * button sizes are converted from dp to device pixels with px_forDevice. The padding and margin
 * rectangles are converted with dpRect_toMpxRectDC.
 */
package com.solbebex.today2l;

import android.graphics.Rect;

class iMainMetrics
{
    public static int lvw_bar_btn_szMPX(){
        MainMetrics mtr = new MainMetrics();
        return AppMetrics.px_forDevice(mtr.lvw_bar_btn_sz);
    }
    public static int lvw_bar_lblSP(){
        MainMetrics mtr = new MainMetrics();
        return mtr.lvw_bar_lbl_sp;
    }
    public static Rect lvw_bar_pdMPX(){
        MainMetrics mtr = new MainMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.lvw_bar_pd);
    }
    public static int important_szMPX(){
        MainMetrics mtr = new MainMetrics();
        return AppMetrics.px_forDevice(mtr.important_sz);
    }
    public static int mtc_sec_fntSP(){
        MainMetrics mtr = new MainMetrics();
        return mtr.mtc_sec_fnt_sp;
    }
    public static Rect mtc_sec_txt_pdMPX(){
        MainMetrics mtr = new MainMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.mtc_sec_txt_pd);
    }
    /**
     * The height field is in dp and is turned into device pixels here.
     */
    public static int mtc_sec_heightMPX(){
        MainMetrics mtr = new MainMetrics();
        return AppMetrics.px_forDevice(mtr.mtc_sec_height_dp);
    }
    public static int mtc_sec_btnMPX(){
        MainMetrics mtr = new MainMetrics();
        return AppMetrics.px_forDevice(mtr.mtc_sec_btn_dp);
    }
    public static Rect mtc_sec_btn_mrMPX(){
        MainMetrics mtr = new MainMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.mtc_sec_btn_mr);
    }
}
