/*
 * Gives the popup image size: 256 on tablets and 192 on other devices, since both density branches
 * set the same 192.
 */
package com.solbebex.today2l;

import android.util.DisplayMetrics;

class ImgPopMetrics {

    int img_sz;

    ImgPopMetrics(){

        int dt=AppMetrics.deviceType();
        if (dt==AppConf.DEV_TAB7 || dt==AppConf.DEV_TAB10) {
            img_sz=256;
        } else {
            DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();
            if (dm.density > 1.99) {
                img_sz=192;
            }else{
                img_sz=192;
            }
        }
    }
}
