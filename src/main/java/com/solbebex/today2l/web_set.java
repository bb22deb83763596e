/*
 * Reads web view settings from the default SharedPreferences.
 */
package com.solbebex.today2l;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;

class web_set
{
    /**
     * Returns the stored key as an int only if it is non-empty and listed in start_page_values.
     * For example, a stored "3" that is listed yields 3. An unlisted key, a missing key or a
     * listed value that does not parse as a number yields 1.
     */
    public static int startPageID(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        String key = prefs.getString("pref_key_web_start_page", "");
        if (key.length()>0 && Arrays.asList(AppContext.getContext().getResources().getStringArray(R.array.start_page_values)).indexOf(key)>=0)
            try{
                return Integer.parseInt(key);
            } catch (Exception exc) {}
        return 1;
    }
    /**
     * A missing key means the load cursor is shown, since the default is true.
     */
    public static boolean showLoadCursor(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        return prefs.getBoolean("pref_key_web_page_load_cursor", true);
    }
}
