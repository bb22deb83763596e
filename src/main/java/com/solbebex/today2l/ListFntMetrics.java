/*
 * Sets the list font size, 20 on tablets and 18 on other devices.
 */
package com.solbebex.today2l;

class ListFntMetrics {

    int fnt_sz;

    ListFntMetrics(){
        int dt=AppMetrics.deviceType();
        if (dt==AppConf.DEV_TAB7 || dt==AppConf.DEV_TAB10) {
            fnt_sz=20;
        } else {
            fnt_sz=18;
        }
    }
}
