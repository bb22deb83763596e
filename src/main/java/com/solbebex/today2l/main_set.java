/*
 * Reads main screen settings. Font sizes, card width, card line limit and camera method each go
 * through AppSettings.getIntFromArr with a preference key, a resource array and a fallback value.
 * The clock panel flag is read straight from the default SharedPreferences.
 */
package com.solbebex.today2l;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class main_set
{
    /**
     * A missing key means the clock panel is shown, since the default is true.
     */
    public static boolean showClockPanel(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        return prefs.getBoolean("pref_key_main_clock_show", true);
    }
    public static int getDayClkFntSz(){
        // Unlike the other font sizes here, this one draws on the long font size array, with a
        // fallback of 40.
        return AppSettings.getIntFromArr("pref_key_main_day_clk_fnt_sz", R.array.long_arr_fnt_sz, 40);
    }
    public static int getDowMonFntSz(){
        return AppSettings.getIntFromArr("pref_key_main_dow_mon_fnt_sz", R.array.short_arr_fnt_sz, 24);
    }
    public static int getListTtlFntSz(){
        return AppSettings.getIntFromArr("pref_list_title_fnt_sz", R.array.short_arr_fnt_sz, 20);
    }
    public static int getListTextFntSz(){
        return AppSettings.getIntFromArr("pref_list_text_fnt_sz", R.array.short_arr_fnt_sz, 16);
    }
    public static int getNotesTtlFntSz(){
        return AppSettings.getIntFromArr("pref_notes_title_fnt_sz", R.array.short_arr_fnt_sz, 20);
    }
    public static int getNotesTextFntSz(){
        return AppSettings.getIntFromArr("pref_notes_text_fnt_sz", R.array.short_arr_fnt_sz, 16);
    }
    public static int getCardsTtlFntSz(){
        return AppSettings.getIntFromArr("pref_cards_title_fnt_sz", R.array.short_arr_fnt_sz, 18);
    }
    public static int getCardsTextFntSz(){
        return AppSettings.getIntFromArr("pref_cards_text_fnt_sz", R.array.short_arr_fnt_sz, 16);
    }
    /**
     * The fallback comes from the def_card_width integer resource rather than a literal, so it can
     * be changed in resources.
     */
    public static int getCardWidthDp(){
        return AppSettings.getIntFromArr("pref_cards_width_sz", R.array.arr_card_w,
                AppContext.getContext().getResources().getInteger(R.integer.def_card_width));
    }
    /**
     * As with card width, the fallback is read from the def_card_max_lines integer resource.
     */
    public static int getCardMaxLines(){
        return AppSettings.getIntFromArr("pref_cards_max_lines", R.array.arr_card_max_ln,
                AppContext.getContext().getResources().getInteger(R.integer.def_card_max_lines));
    }

    public static int getTvwTtlFntSz(){
        return AppSettings.getIntFromArr("pref_tvw_title_fnt_sz", R.array.short_arr_fnt_sz, 16);
    }
    public static int getTvwTextFntSz(){
        return AppSettings.getIntFromArr("pref_tvw_text_fnt_sz", R.array.short_arr_fnt_sz, 16);
    }
    public static int getDmnuFntSz(){
        return AppSettings.getIntFromArr("pref_dmnu_fnt_sz", R.array.short_arr_fnt_sz, 16);
    }

    /**
     * Uses the cam_methods_values array with a fallback of 2.
     */
    public static int getCamMethod(){
        return AppSettings.getIntFromArr("pref_cam_method", R.array.cam_methods_values, 2);
    }
}
