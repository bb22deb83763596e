/*
 * Converts the CLseMetrics dot size into device pixels through AppMetrics.
 */
package com.solbebex.today2l;

class iCLseMetrics
{
    public static int dot_szMPX() {
        CLseMetrics mtr = new CLseMetrics();
        return AppMetrics.px_forDevice(mtr.dot_sz);
    }
}
