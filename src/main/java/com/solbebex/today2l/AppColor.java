/*
 * Turns color resources, looked up by id or by name through the app-wide context, into ARGB ints
 * and #RRGGBB strings.
 */
package com.solbebex.today2l;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;

class AppColor {

    public static final int getColor(Context c, int id) {
        // An id of 0, meaning no resource, returns 0 (fully transparent) instead of throwing; API
        // 23 and up goes through ContextCompat.
        int v = 0; if (id != 0) { if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { v = ContextCompat.getColor(c,id); } else v = c.getResources().getColor(id); }
        return v;
    }

    /**
     * Formats the int as hex and parses it back, so 0xFF8800 becomes "#FF8800", which is read as
     * an opaque color.
     */
    public static int getColor(int pClr) { return android.graphics.Color.parseColor(String.format("#%06X", pClr)); }

    public static int getColorByName(Context c,String n) { int id=getIdByName(n); return getColor(c,id); }

    public static int getIdByName(String n) { return AppContext.getContext().getResources().getIdentifier(n, "color", AppContext.getContext().getPackageName()); }

    /**
     * An unknown name gives "#000000". Alpha is masked off, so 0x80FF8800 becomes "#FF8800".
     */
    public static String getHtmlColorStr(String n) { int id = getIdByName(n); int clr = 0; if (id!=0) { clr = getColor(AppContext.getContext(),id); } clr = 0xFFFFFF & clr; return String.format("#%06X", clr); }

    /**
     * The string carries no alpha, so the result is always opaque.
     */
    public static final int getColorFromRes(String n) { return Color.parseColor(getHtmlColorStr(n)); }

}
