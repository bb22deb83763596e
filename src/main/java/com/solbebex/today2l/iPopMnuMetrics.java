/*
 * Converts the PopMnuMetrics icon size to device pixels via AppMetrics.
 */
package com.solbebex.today2l;

class iPopMnuMetrics
{
    public static int ico_szMPX() {
        PopMnuMetrics mtr = new PopMnuMetrics();
        return AppMetrics.px_forDevice(mtr.ico_sz);
    }
}
