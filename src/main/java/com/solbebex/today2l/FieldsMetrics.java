/*
 * Holds text sizes in sp and padding and margin rects for input fields. Tablets get prompt 16 and
 * edit 18, other devices get 15 and 17, and both share padding (6,5,5,5) and margin (5,5,4,4).
 */
package com.solbebex.today2l;

import android.graphics.Rect;

class FieldsMetrics {

    Rect fld_mr;
    Rect fld_pd;
    int prom_sp;
    int edit_sp;

    FieldsMetrics(){
        int dt=AppMetrics.deviceType();
        if (dt==AppConf.DEV_TAB7 || dt==AppConf.DEV_TAB10) {
            prom_sp=16;
            edit_sp=18;
            fld_pd=new Rect(5+1,5,5+0,5);
            fld_mr=new Rect(5,5,5-1,5-1);
        } else {
            prom_sp=15;
            edit_sp=17;
            fld_pd=new Rect(5+1,5,5+0,5);
            fld_mr=new Rect(5,5,5-1,5-1);
        }
    }
}
