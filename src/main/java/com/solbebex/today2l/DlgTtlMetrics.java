/*
 * Picks sizes and margins for dialog titles: tablets of either class get fixed values, other
 * devices get all_sz chosen by screen density, and the three margin rects are the same in both
 * branches.
 */
package com.solbebex.today2l;

import android.graphics.Rect;
import android.util.DisplayMetrics;

class DlgTtlMetrics {

    Rect txt_mr;
    Rect ico_mr;
    Rect dot_mr;

    /**
     * Three sizes in one array. On phones the second and third values shrink as density rises:
     * density 3.0 gives {16,14,10}, while 1.5 gives {17,36,32}.
     */
    int [] all_sz;

    DlgTtlMetrics(){
        int dt=AppMetrics.deviceType();
        if (dt==AppConf.DEV_TAB7 || dt==AppConf.DEV_TAB10) {
            all_sz=new int[]{18,36,32};
            txt_mr=new Rect(8,6,8,6);
            ico_mr=new Rect(8,4,8,4);
            dot_mr=new Rect(8,6,6,6);
        }else {
            DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();

            if (dm.density > 2.99) {
                all_sz=new int[]{16,14,10};
            } else if (dm.density > 2.49) {
                all_sz=new int[]{16,16,14};
            } else if (dm.density > 1.99) {
                all_sz=new int[]{15,20,20};
            } else {
                all_sz=new int[]{17,36,32};
            }

            txt_mr=new Rect(8,6,8,6);
            ico_mr=new Rect(8,4,8,4);
            dot_mr=new Rect(8,6,6,6);
        }
    }
}
