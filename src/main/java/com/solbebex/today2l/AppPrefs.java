/*
 * Stores and reads values in the single private preferences file named by AppConf.PREF_SHARED.
 * Each stored key is built as file + "." + key, so several logical groups share one store without
 * clashing. Every write ends with commit, which saves to disk before returning. The file also
 * reads integer size lists from string-array resources and steps a font size to its neighbour in
 * such a list, while prefs_saveStrVal writes unprefixed keys to the default preferences instead.
 */
package com.solbebex.today2l;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

class AppPrefs {
	public static void app_removePrefKey(String file, String key)	{
		SharedPreferences prefs;
		SharedPreferences.Editor ed;
		prefs = AppContext.getContext().getSharedPreferences(AppConf.PREF_SHARED, Context.MODE_PRIVATE);
		ed = prefs.edit();
		ed.remove(file+"."+key);
		ed.commit();
	}

	public static void app_savePrefInt(String file, String key, int val)	{
		SharedPreferences prefs;
		SharedPreferences.Editor ed;
		prefs = AppContext.getContext().getSharedPreferences(AppConf.PREF_SHARED, Context.MODE_PRIVATE);
		ed = prefs.edit();
		ed.putInt(file+"."+key, val);
		ed.commit();
	}

	public static int app_loadPrefInt(String file, String key, Integer...def) {
		SharedPreferences prefs;
		prefs = AppContext.getContext().getSharedPreferences(AppConf.PREF_SHARED, Context.MODE_PRIVATE);
		// A missing key yields the first optional default, or 0 when none is given.
		int val = prefs.getInt(file+"."+key, def.length > 0 ? def[0] : 0);
		return val;
	}

	public static void app_savePrefStr(String file, String key, String val) {
		SharedPreferences prefs;
		SharedPreferences.Editor ed;
		prefs = AppContext.getContext().getSharedPreferences(AppConf.PREF_SHARED, Context.MODE_PRIVATE);
		ed = prefs.edit();
		ed.putString(file+"."+key, val);
		ed.commit();
	}
	
	public static String app_loadPrefStr(String file, String key) {
		SharedPreferences prefs;
		prefs = AppContext.getContext().getSharedPreferences(AppConf.PREF_SHARED, Context.MODE_PRIVATE);
		// A missing key reads as an empty string, never null.
		String val = prefs.getString(file+"."+key, "");
		return val;
	}

	public static void app_savePrefSetStr(String file, String key, Set<String> val) {
		SharedPreferences prefs;
		SharedPreferences.Editor ed;
		prefs = AppContext.getContext().getSharedPreferences(AppConf.PREF_SHARED, Context.MODE_PRIVATE);
		ed = prefs.edit();
		ed.putStringSet(file+"."+key, val);
		ed.commit();
	}

	public static Set<String> app_loadPrefSetStr(String file, String key) {
		SharedPreferences prefs;
		prefs = AppContext.getContext().getSharedPreferences(AppConf.PREF_SHARED, Context.MODE_PRIVATE);
		// A missing key yields a fresh empty HashSet.
		return prefs.getStringSet(file+"."+key, new HashSet<String>());
	}

	/**
	 * Try to take a nearest font-size index from "fnt_sz_arr"
	 *
	 * @param cur_sz The current font-size valide value
	 * @param direction Direction to search (0 - strict, > 0 - to bigger, < 0 - to smaller)
	 * @return The nearest SZ for new index or the input validated font-size value (SP)
	 */
	public static int nearestPrefFontSzFromArr(int arr_id, int direction, int cur_sz) {
		// A zero direction or a non-positive size returns cur_sz unchanged, and so does a search
		// that finds no matching entry.
		if((cur_sz > 0) && (direction != 0)) {
			String[] sz_arr = AppContext.getContext().getResources().getStringArray(arr_id);
			int idx = -1, szv = -1;
			for (String sz_str : sz_arr) {
				++idx;
				szv = -1;
				try {
					szv = Integer.parseInt(sz_str);
				} catch(Exception ex) { /* ... */ }
				// The scan stops at the first unparsable or non-positive entry, so later entries
				// are never reached.
				if (szv <= 0) break;
				if (direction > 0) {
					// With sizes 10, 12, 14, 16 and cur_sz 13, going up picks 14, the first entry
					// above 13.
					if (szv > cur_sz) {
						cur_sz = szv;
						break;
					}
				} else if (szv >= cur_sz) { // And smaller than current size
					// Going down from 13, the first entry at or above it is 14 at index 2, so the
					// entry at index 1, 12, is returned.
					if (idx > 0) {
						try { // Take the previous index
							cur_sz = Integer.parseInt(sz_arr[idx-1]);
						} catch(Exception ex) { /* ... */ }
						break;
					}
				}
			}
		}
		return cur_sz;
	}

	/**
	 * Get all XML array as int list
	 *
	 * @param arr_id
	 * @return
	 */
	public static ArrayList<Integer> fszArr_asIntList(int arr_id) {
		ArrayList<Integer> res = new ArrayList<Integer> ();
		String[] sz_arr = AppContext.getContext().getResources().getStringArray(arr_id);
		// The try wraps the whole loop, so the first unparsable entry ends it and keeps only the
		// numbers parsed before it.
		try {
			for (String sz_str : sz_arr) {
				res.add(Integer.parseInt(sz_str));
			}
		} catch(Exception ex) { /* ... */ }
		return res;
	}

    public static void prefs_saveStrVal(String key, String val) {
        // A null value is ignored, leaving any stored value in place.
        if (val != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
            SharedPreferences.Editor ed = pref.edit();
            ed.putString(key, val);
            ed.commit();
        }
    }
}
