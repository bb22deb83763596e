package com.solbebex.today2l;

import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

class AppSettings {
	/**
	 * Get integer from one of XML values array
	 *
	 * @param id
	 * @param arr
	 * @param def
	 * @return
	 */
	public static int getIntFromArr(String id, int arr, int def) {
		String s = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).getString(id, "");
		if(s.length() > 0) {
			List<String> is_arr = Arrays.asList(AppContext.getContext().getResources().getStringArray(arr));
			// The stored value is used only if it is one of the array's entries and parses as an
			// int. Otherwise def is returned.
			if(is_arr.indexOf(s) >= 0) {
				try {
					return Integer.parseInt(s);
				} catch(Exception ex) { /* ... */ }
			}
		}
		return def;
	}
}
