/*
 * Supplies the padding of the fields panel, which is (10,5,5,5) on tablets and on every other
 * device alike.
 */
package com.solbebex.today2l;

import android.graphics.Rect;

class FieldsPanelMetrics {

    Rect pan_pd;

    FieldsPanelMetrics(){
        int dt=AppMetrics.deviceType();
        if (dt==AppConf.DEV_TAB7 || dt==AppConf.DEV_TAB10) {
            pan_pd=new Rect(10,5,5,5);
        } else {
            pan_pd=new Rect(10,5,5,5);
        }
    }
}
