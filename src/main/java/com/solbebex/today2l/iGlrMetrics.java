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
    /**
     * The DP-suffixed getters still return values passed through px_forDevice. Only sec_fntSP
     * returns its field unconverted.
     */
    public static int img_szDP(){
        GlrMetrics mtr = new GlrMetrics();
        return AppMetrics.px_forDevice(mtr.img_sz_dp);
    }
    public static int sec_heightDP(){
        GlrMetrics mtr = new GlrMetrics();
        return AppMetrics.px_forDevice(mtr.sec_height_dp);
    }
    public static int sec_btnDP(){
        GlrMetrics mtr = new GlrMetrics();
        return AppMetrics.px_forDevice(mtr.sec_btn_dp);
    }
    public static Rect sec_btn_mrMPX(){
        GlrMetrics mtr = new GlrMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.sec_btn_mr);
    }
}
