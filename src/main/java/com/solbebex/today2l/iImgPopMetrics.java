/*
 * Converts the ImgPopMetrics image size to device pixels via AppMetrics.
 */
package com.solbebex.today2l;

class iImgPopMetrics
{
    public static int img_szMPX() {
        ImgPopMetrics mtr = new ImgPopMetrics();
        return AppMetrics.px_forDevice(mtr.img_sz);
    }
}
