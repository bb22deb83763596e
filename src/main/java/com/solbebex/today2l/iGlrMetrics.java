/*
 * Supplies GlrMetrics values from a new object per call. The section font size is returned
 * unchanged in sp. Image, section height and section button sizes pass through px_forDevice. The
 * section text padding and button margin rectangles pass through dpRect_toMpxRectDC.
 */
package com.solbebex.today2l;

import android.graphics.Rect;

class iGlrMetrics
{
    public static int sec_fntSP(){
        GlrMetrics mtr = new GlrMetrics();
        return mtr.sec_fnt_sp;
    }
    public static Rect sec_txt_pdMPX(){
        GlrMetrics mtr = new GlrMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.sec_txt_pd);
    }
    public static int img_szMPX(){
        GlrMetrics mtr = new GlrMetrics();
        return AppMetrics.px_forDevice(mtr.img_sz_dp);
    }
    public static int sec_heightMPX(){
        GlrMetrics mtr = new GlrMetrics();
        return AppMetrics.px_forDevice(mtr.sec_height_dp);
    }
    public static int sec_btnMPX(){
        GlrMetrics mtr = new GlrMetrics();
        return AppMetrics.px_forDevice(mtr.sec_btn_dp);
    }
    /**
     * The margin rectangle is converted as a whole from dp to device pixels.
     */
    public static Rect sec_btn_mrMPX(){
        GlrMetrics mtr = new GlrMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.sec_btn_mr);
    }
}
