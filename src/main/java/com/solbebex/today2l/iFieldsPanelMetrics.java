/*
 * Converts the FieldsPanelMetrics panel padding rectangle from dp to device pixels.
 */
package com.solbebex.today2l;

import android.graphics.Rect;

class iFieldsPanelMetrics
{
    public static Rect pan_pdMPX(){
        FieldsPanelMetrics mtr = new FieldsPanelMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.pan_pd);
    }
}
