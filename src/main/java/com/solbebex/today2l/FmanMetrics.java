/*
 * Sets metrics for the file list and its tab bar. Tablets get a 48 button with name and size fonts
 * of 12 and 9; other devices get fonts of 11 and 8 with a button that shrinks as density rises.
 */
package com.solbebex.today2l;

import android.graphics.Rect;
import android.util.DisplayMetrics;

class FmanMetrics {

    Rect tab_bar_pd;
    int tab_bar_btn_sz;
    int tab_bar_lbl_sp;
    int fnm_sz;
    int fsz_sz;

    FmanMetrics(){
        int dt=AppMetrics.deviceType();
        if (dt==AppConf.DEV_TAB7 || dt==AppConf.DEV_TAB10) {
            tab_bar_btn_sz=48;
            tab_bar_lbl_sp=10;
            tab_bar_pd=new Rect(15,2,15,1);
            fnm_sz=12;
            fsz_sz=9;
        } else {
            DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();

            tab_bar_lbl_sp=10;
            tab_bar_pd=new Rect(15,2,15,1);
            fnm_sz=11;
            fsz_sz=8;

            // Density 3.0 gives 14, 2.0 gives 20 and 1.5 gives 36.
            if (dm.density > 2.99) {
                tab_bar_btn_sz = 14;
            } else if (dm.density > 1.99) {
                tab_bar_btn_sz = 20;
            } else {
                tab_bar_btn_sz = 36;
            }
        }
    }
}
