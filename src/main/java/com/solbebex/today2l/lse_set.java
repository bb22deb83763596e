/*
 * Reads the list item title and text font sizes through AppSettings.getIntFromArr, using the short
 * font size array with fallbacks of 20 and 16.
 */
package com.solbebex.today2l;

class lse_set
{
    public static int getTtlFntSz(){
        return AppSettings.getIntFromArr("pref_litems_title_fnt_sz", R.array.short_arr_fnt_sz, 20);
    }
    public static int getTextFntSz(){
        return AppSettings.getIntFromArr("pref_litems_text_fnt_sz", R.array.short_arr_fnt_sz, 16);
    }
}
