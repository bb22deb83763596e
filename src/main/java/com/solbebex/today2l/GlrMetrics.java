/*
 * Sets sizes for image sections: 128 dp images on all devices, a section height of 48 on tablets
 * and 44 elsewhere, and a section button that is 32 on tablets and otherwise chosen by density.
 */
package com.solbebex.today2l;

import android.graphics.Rect;
import android.util.DisplayMetrics;

class GlrMetrics {

    int img_sz_dp;
    int sec_height_dp;
    int sec_btn_dp;
    Rect sec_btn_mr;
    Rect sec_txt_pd;
    int sec_fnt_sp;

    GlrMetrics() {
        int dt = AppMetrics.deviceType();
        if (dt==AppConf.DEV_TAB7 || dt==AppConf.DEV_TAB10) {
            sec_fnt_sp = 18;
            sec_txt_pd=new Rect(8,0,8,4);
            img_sz_dp=128;
            sec_height_dp=48;
            sec_btn_dp = 32;
            sec_btn_mr=new Rect(10,0,10,0);
        } else {
            DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();

            sec_fnt_sp= 17;
            sec_txt_pd=new Rect(8,0,8,4);
            img_sz_dp=128;
            sec_height_dp=44;
            sec_btn_mr=new Rect(10,0,10,0);

            // The button steps down as density rises: 3.0 gives 14, 2.625 gives 16, 2.0 gives 20
            // and 1.5 gives 32.
            if (dm.density > 2.99) {
                sec_btn_dp = 14;
            } else if(dm.density > 2.49){
                sec_btn_dp = 16;
            } else if (dm.density > 1.99) {
                sec_btn_dp = 20;
            } else {
                sec_btn_dp = 32;
            }
        }
    }
}
