/*
 * Supplies FmanMetrics values from a new metrics object on each call. The tab bar button size, fnm
 * and fsz sizes and the tab bar padding are converted to device pixels. The tab bar label size is
 * returned as is, in sp.
 */
package com.solbebex.today2l;

import android.graphics.Rect;

class iFmanMetrics
{
    public static int tab_bar_btn_szMPX(){
        FmanMetrics mtr = new FmanMetrics();
        return AppMetrics.px_forDevice(mtr.tab_bar_btn_sz);
    }
    public static int tab_bar_lblSP(){
        FmanMetrics mtr = new FmanMetrics();
        return mtr.tab_bar_lbl_sp;
    }
    public static Rect tab_bar_pdMPX(){
        FmanMetrics mtr = new FmanMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.tab_bar_pd);
    }
    public static int fnm_szMPX(){
        FmanMetrics mtr = new FmanMetrics();
        return AppMetrics.px_forDevice(mtr.fnm_sz);
    }
    public static int fsz_szMPX(){
        FmanMetrics mtr = new FmanMetrics();
        return AppMetrics.px_forDevice(mtr.fsz_sz);
    }
}
