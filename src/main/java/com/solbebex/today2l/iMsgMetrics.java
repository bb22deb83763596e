/*
 * Supplies MsgMetrics values: the ticon size in device pixels and the body text size in sp,
 * unconverted.
 */
package com.solbebex.today2l;

class iMsgMetrics
{
    public static int ticon_szMPX() {
        MsgMetrics mtr = new MsgMetrics();
        return AppMetrics.px_forDevice(mtr.ticon_sz);
    }

    public static int body_spSP() {
        MsgMetrics mtr = new MsgMetrics();
        return mtr.body_sp;
    }
}
