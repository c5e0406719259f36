/*
 * Reads a string from the private "network_sp" shared preferences and returns null when the key is
 * absent. It throws unless NetAppUtil's app context has been set.
 */
package com.nearme.network.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

	/**
	 * Get preference value from name space
	 */
	public static String getPreference(String key) {
		SharedPreferences preferences = NetAppUtil.getAppContext()
				.getSharedPreferences("network_sp", Context.MODE_PRIVATE);
		String s = preferences.getString(key, null);
		return s;
	}
}
