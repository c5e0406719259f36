/*
 * Maps the active network to a string code, "1" for Wi-Fi, "0" for mobile and "2" otherwise. On
 * each broadcast received, it records that code and the current time under the key "WIFI" in two
 * maps held by b_2.
 */
package cn.com.tordevel.mobile.tracking.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.tordevel.mobile.tracking.api.b_2;

/**
 * 
 * 广播接收器
 *
 */
public class MzNetType extends BroadcastReceiver {
	/**
	 * 用于获取网络类型 0：移动网络; 1：WIFI网络; 2：断网
	 */
	public String getNetType(Context context) {
		// Stays "2" when the connectivity service is missing, or when an available network is
		// neither Wi-Fi nor mobile.
		String netType = "2";
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr == null) {
			return netType;
		}
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				// 当前使用的网络类型：WIFI
				netType = "1";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// 当前使用的网络类型：mobile
				netType = "0";
			}
		} else {
			// 当前没有网络连接，请确保你已经打开网络
			netType = "2";
		}
		return netType;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String netType = getNetType(context);
		// The code and the time it was read are stored under the same key, "WIFI".
		b_2.e.put("WIFI", netType);
		b_2.f.put("WIFI", System.currentTimeMillis());
	}

}
