/*
 * Picks an h_2 implementation by probing which HeyConfig.Builder class can be built: c_2 for the
 * com.heytap.okhttp package, then b_2 for the nearx package, and a_2 when both probes throw.
 */
package http2;

import com.heytap.okhttp.extension.HeyConfig;
import com.opos.cmn.func.mixnet.impl.h_2;

import common.DeviceUtil2;

/**
 * HttpImpl工具类
 *
 */
public class HttpImplFactory {

	public static h_2 createHttpImpl() {
		h_2 http = null;
		try {
			// 能创建对应版本的 HeyConfig.Builder 时才使用对应实现
			final HeyConfig.Builder builder = new HeyConfig.Builder();
			// Building the builder is the probe and the builder is only logged; a Throwable here
			// leaves http null, so the next probe runs.
			DeviceUtil2.log("HttpImplUtils", builder.toString());
			http = new com.opos.cmn.func.mixnet.impl.c_2();
		} catch (Throwable e) {
		}

		if (null == http) {
			try {
				final com.heytap.nearx.okhttp.extension.HeyConfig.Builder builder =
						new com.heytap.nearx.okhttp.extension.HeyConfig.Builder();
				DeviceUtil2.log("HttpImplUtils", builder.toString());
				http = new com.opos.cmn.func.mixnet.impl.b_2();
			} catch (Throwable e) {
			}
		}

		if (null == http) {
			http = new com.opos.cmn.func.mixnet.impl.a_2();
		}
		return http;
	}
}
