/*
 * Returns the ListFntMetrics font size unchanged, read from a new object.
 */
package com.solbebex.today2l;

class iListFntMetrics
{
    public static int fnt_szSP() {
        ListFntMetrics mtr = new ListFntMetrics();
        return mtr.fnt_sz;
    }
}
