/*
 * Reads the widget's clock and weekday/month font sizes through AppSettings.getIntFromArr, with
 * fallbacks of 48 and 26.
 */
package com.solbebex.today2l;

class oawid_set
{
    public static int getDayClkFntSz(){
        return AppSettings.getIntFromArr("pref_widget_day_clk_fnt_sz", R.array.long_arr_fnt_sz, 48);
    }
    public static int getDowMonFntSz(){
        return AppSettings.getIntFromArr("pref_widget_dow_mon_fnt_sz", R.array.short_arr_fnt_sz, 26);
    }
}
