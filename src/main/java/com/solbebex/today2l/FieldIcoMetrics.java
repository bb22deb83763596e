/*
 * Chooses the size and margin of field icons: 40 on tablets, otherwise 14 above density 2.99, 20
 * above 1.99 and 32 below that, with a margin of 4 on every side in all cases.
 */
package com.solbebex.today2l;

import android.graphics.Rect;
import android.util.DisplayMetrics;

class FieldIcoMetrics {

    Rect ico_mr;
    int ico_sz;

    FieldIcoMetrics(){
        int dt=AppMetrics.deviceType();
        if (dt==AppConf.DEV_TAB7 || dt==AppConf.DEV_TAB10) {
            ico_sz=40;
            ico_mr=new Rect(4,4,4,4);
        } else {
            DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();

            if (dm.density > 2.99) {
                ico_sz = 14;
            } else if (dm.density > 1.99) {
                ico_sz = 20;
            } else {
                ico_sz = 32;
            }
            ico_mr=new Rect(4,4,4,4);
        }
    }
}
