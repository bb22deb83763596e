/*
 * Picks the dot_sz pixel value for the current device: 40 on either tablet type, and on other
 * devices a value chosen by screen density.
 */
package com.solbebex.today2l;

import android.util.DisplayMetrics;

class CLseMetrics
{
    int dot_sz;

    CLseMetrics()
    {
        int deviceType = AppMetrics.deviceType();

        if (deviceType == AppConf.DEV_TAB7) {

            dot_sz = 40;
        }
        else if (deviceType == AppConf.DEV_TAB10) {
            dot_sz = 40;
        }
        else {
            DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
            // The thresholds sit just under whole densities: a density of 3.0 gives 14, 2.0 gives
            // 20 and 1.5 gives 40.
            if (metrics.density > 2.99){
                dot_sz = 14;
            }
            else if (metrics.density > 1.99){
                dot_sz = 20;
            }
            else{
                dot_sz = 40;
            }
        }
    }

}
