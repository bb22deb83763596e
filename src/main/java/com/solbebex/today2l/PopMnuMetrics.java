/*
 * Picks a popup icon size once, in the constructor: 40 for either tablet device type, and
 * otherwise a size chosen by screen density.
 */
package com.solbebex.today2l;

import android.util.DisplayMetrics;

class PopMnuMetrics {
    int ico_sz;

    PopMnuMetrics() {
        int dt = AppMetrics.deviceType();
        if ((dt == AppConf.DEV_TAB7) || (dt == AppConf.DEV_TAB10)) {
            ico_sz = 40;
        } else {
            DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
            // The cut-offs sit just under 3 and 2, so a density of exactly 3.0 gives 14 and 2.0
            // gives 20.
            if (metrics.density > 2.99) {
                ico_sz = 14;
            } else if (metrics.density > 1.99) {
                ico_sz = 20;
            } else {
                ico_sz = 32;
            }
        }
    }
}
