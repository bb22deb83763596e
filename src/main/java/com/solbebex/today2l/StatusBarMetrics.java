/*
 * Holds status-bar sizes chosen once in the constructor. The two tablet device types get fixed
 * sizes and paddings. Other devices get an icon size and button height chosen by screen density,
 * with shared paddings and text sizes. Callers read the fields directly, and nothing is recomputed
 * afterwards.
 */
package com.solbebex.today2l;

import android.graphics.Rect;
import android.util.DisplayMetrics;

class StatusBarMetrics {
    int btn_bh;
    int txt_sp;
    int btn_sp;
    int ico_sz;

    /**
     * Each Rect carries padding as left, top, right and bottom.
     */
    Rect bar_pd;
    Rect txt_pd;

    StatusBarMetrics() {
        int dt = AppMetrics.deviceType();
        if ((dt == AppConf.DEV_TAB7) || (dt == AppConf.DEV_TAB10)) {
            ico_sz = 44;
            txt_sp = 16;
            btn_sp = 17;
            btn_bh = 36;
            bar_pd = new Rect(10, 5, 10, 5);
            txt_pd = new Rect(10, 0, 5, 0);
        } else {

            DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
            // For example, density 2.0 fails this test and passes the next one, giving icon 20 and
            // button height 16.
            if (metrics.density > 2.99) {
               ico_sz = 14;
               btn_bh = 10;
            } else if (metrics.density > 1.99) {
                ico_sz = 20;
                btn_bh = 16;
            } else {
                ico_sz = 40;
                btn_bh = 32;
            }
            bar_pd = new Rect(10, 7, 10, 7);
            txt_pd = new Rect(10, 0, 5, 0);
            btn_sp = 14;
            txt_sp = 14;
        }
    }
}
