/*
 * Supplies field metrics from a new FieldsMetrics on each call. Prompt and edit text sizes are
 * returned unchanged in sp. The field padding and margin rectangles are converted from dp to
 * device pixels.
 */
package com.solbebex.today2l;

import android.graphics.Rect;

class iFieldsMetrics
{
    public static int prom_szSP() {
        FieldsMetrics mtr = new FieldsMetrics();
        return mtr.prom_sp;
    }
    public static int edit_szSP() {
        FieldsMetrics mtr = new FieldsMetrics();
        return mtr.edit_sp;
    }

    public static Rect fld_pdMPX() {
        FieldsMetrics mtr = new FieldsMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.fld_pd);
    }
    public static Rect fld_mrMPX() {
        FieldsMetrics mtr = new FieldsMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.fld_mr);
    }

}
