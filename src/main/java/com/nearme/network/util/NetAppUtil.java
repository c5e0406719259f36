/*
 * Holds process-wide network settings in static fields. These are the app context, identifier,
 * channel, cached version info and a test flag, plus one NetConfigHolder whose NetWorkConfig backs
 * most getters and setters. Each config accessor delegates to a NetWorkConfig property whose name
 * need not match its own; for example, isQuicEnabled returns isPrivacyAgreed. Timeouts are clamped
 * to between 5 and 30 seconds. The DNS strategy JSON is parsed into per-host AddressSorter entries
 * on the config. Context-based getters need setAppContext to have been called first.
 */
package com.nearme.network.util;

import app.dns.AddressSorter;
import app.dns.AddressSorterFactory;
import app.network.config.NetConfigHolder;
import app.network.config.NetWorkConfig;
import network.NetworkCallback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nearme.network.cache.ContentType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：记录一些全局需要的，类似于全局变量的一些东西，统一管理方便做举措
 *
 */
public class NetAppUtil {
	/**
	 * Set by setAppContext; while it is null, getAppContext, isDebuggable and SPUtil reads throw
	 * IllegalArgumentException.
	 */
	private static Context appContext;
	private static String appIdentifier;
	private static String appChannel;

	/**
	 * -1 and the empty string mean the version has not been read yet; see getVersionCode and
	 * getVersionName.
	 */
	private static int versionCodeCache = -1;
	private static String versionNameCache = "";

    private static boolean testMode;

	/**
	 * Stays null until the debuggable flag is first read from the context's ApplicationInfo.
	 */
	private static Boolean debuggableCache;
	private static NetworkCallback netWrapper;
	/**
	 * The single holder used by every config accessor; setNetListener swaps the NetWorkConfig
	 * inside it.
	 */
	private static NetConfigHolder config = new NetConfigHolder();
	private static boolean cdnFlag = false;
    private static boolean selfFlag = false;

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isPrivateEnabled() {
        return getNetConfig().isNetStat();
    }

    public static boolean isCdnFlagSet() {
        return cdnFlag;
    }

    public static boolean isQuicEnabled() {
        return getNetConfig().isPrivacyAgreed();
    }

    public static boolean isHttp2Enabled() {
        return getNetConfig().isUseDefaultHttpDns();
    }

    public static boolean isDnsCacheEnabled() {
        return getNetConfig().isNeedHttpdns();
    }

    public static boolean isRetryEnabled() {
        return getNetConfig().isUsePublicDns();
    }

    /**
     * Expects a JSON object mapping each host to a strategy name. For example, {"a.com":"x"}
     * stores one entry built by AddressSorterFactory.getSorter("x"). The new map replaces the
     * config's host map, and usesCustomSettings becomes true only when at least one key was read,
     * so "{}" clears both. Null or empty input changes nothing, and an error before setHostMap
     * keeps the previous map.
     */
    public static void setDnsStrategy(String dnsStrategyJson) {
		//格式：{"host":"strategy", ...}
		if (!TextUtils.isEmpty(dnsStrategyJson)) {
			JSONObject dnsStrategyJsonObject = null;
			try {
			    dnsStrategyJsonObject = new JSONObject(dnsStrategyJson);
				Iterator<String> iterator = dnsStrategyJsonObject.keys();
				Map<String,AddressSorter> innerHostMap = new HashMap<String, AddressSorter>();

                boolean check = false;
				while (iterator.hasNext()) {
				    check = true;
					String key = iterator.next();
					String value = dnsStrategyJsonObject.getString(key);
					innerHostMap.put(key, AddressSorterFactory.getSorter(value));
				}
                getNetConfig().setHostMap(innerHostMap);
                getNetConfig().setUsesCustomSettings(check);
				LogUtility.warn("dns-strategy", "setDnsStrategy:" + dnsStrategyJson);
			} catch (JSONException e) {
				//日志录入：jsonexception，直接忽略
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
				LogUtility.warn("dns-strategy", "setDnsStrategy, error:" + t.getMessage());
			}
		}
	}

	public static void setAppContext(Context context) {
		NetAppUtil.appContext = context;
	}

	public static void setAppIdentifier(String identifier) {
	    appIdentifier = identifier;
	}

	public static void setAppChannel(String channel) {
	    appChannel = channel;
	}

	public static void setContentType(String ct){
	    ContentType.contentType = ct;
	}

	/**
	 * Stores the flag as the config's disableTls13 property, which getCdnFlag reads back.
	 */
	public static void setCdnFlag(Boolean flag) {
	    getNetConfig().setDisableTls13(flag);
	}

	public static void setHttp2Enabled(boolean flag) {
	    getNetConfig().setUseDefaultHttpDns(flag);
	}

	/**
	 * Writes enableHttpsCheck, the property that isCompressionEnabled reads.
	 */
	public static void setDnsCacheEnabled(boolean flag) {
	    getNetConfig().setEnableHttpsCheck(flag);
	}

	public static void setTestMode(boolean flag) {
	    testMode = flag;
	}

	/**
	 * Writes needHttpdns, the property that isDnsCacheEnabled reads.
	 */
	public static void setQuicEnabled(boolean flag) {
	    getNetConfig().setNeedHttpdns(flag);
	}

	public static void setUsePublicDns(boolean flag) {
	    getNetConfig().setUsePublicDns(flag);
	}

	public static void setNetListener(NetWorkConfig c) {
	    getNetWrapperHolder().setNetConfig(c);
	}

	/**
	 * Stores serverEnvType, which getRetryCount returns; getTimeoutConfig reads
	 * cleartextTrafficMode instead.
	 */
	public static void setTimeoutConfig(int flag) {
        getNetConfig().setServerEnvType(flag);
    }

    public static boolean isSelfFlagSet() {
        return selfFlag;
    }

    private static void checkContext() {
		if (appContext == null) {
            throw new IllegalArgumentException("context is null ,please check whether initialized before use");
        }
	}

    public static Context getAppContext() {
        checkContext();
        return appContext;
	}

    public static String getAppIdentifier() {
        return appIdentifier;
    }

    public static String getAppChannel() {
        return appChannel;
    }

    /**
	 * 方法描述：获取客户端版本号
	 * @return int
	 */
	public static final int getVersionCode(Context context) {
		// A failed package lookup leaves -1, so the next call retries. After a successful read,
		// the context argument is no longer used.
		if (-1 == versionCodeCache) {
			PackageManager pm = context.getPackageManager();
			try {
				versionCodeCache = pm.getPackageInfo(context.getPackageName(),
						0).versionCode;
			} catch (Exception localException) {//not found exception
				localException.printStackTrace();
			}
		}
		return versionCodeCache;
	}

	/**
	 * 方法描述：获取客户端版本名称
	 * @return String
	 */
	public static final String getVersionName(Context context) {
		// Same caching as getVersionCode; a null versionName counts as empty and is fetched again
		// next time.
		if (TextUtils.isEmpty(versionNameCache)) {
			PackageManager pm = context.getPackageManager();
			try {
				versionNameCache = pm.getPackageInfo(context.getPackageName(
						), 0).versionName;
			}  catch (Exception localException) {//not found exception
				localException.printStackTrace();
			}
		}
		return versionNameCache;
	}

    public static NetWorkConfig getNetConfig() {
        return getNetWrapperHolder().getNetConfig();
    }

	public static NetConfigHolder getNetWrapperHolder() {
		return config;
	}

    public static long getConnectTimeout() {
        long timeout = getNetConfig().getConnectTimeout();
        return clampTimeout(timeout);
    }

	public static String getContentType(){
		return ContentType.contentType;
	}

	public static Boolean getCdnFlag() {
	    return getNetConfig().isDisableTls13();
	}

	public static Map<String, AddressSorter> getDnsStrategyMap() {
		return getNetConfig().getHostMap();
	}

	public static NetworkCallback getNetWrapper() {
		return netWrapper;
	}

	/**
	 * 方法描述：获取Socket读超时时长
	 * @return 最小5秒，最大30秒
	 */
	public static long getReadTimeout() {
        long timeout = getNetConfig().getReadTimeout();
        return clampTimeout(timeout);
	}

    public static int getRetryCount() {
        return getNetConfig().getServerEnvType();
    }

    public static int getMaxConnections() {
        return getNetConfig().getTraceIdType();
    }

    public static boolean isSecureEnabled() {
        return getNetConfig().getCustomConscrypt();
    }

	/**
	 * 方法描述：获取Socket写超时时长
	 * @return 最小5秒，最大30秒
	 */
	public static long getWriteTimeout() {
        long timeout = getNetConfig().getWriteTimeout();
        return clampTimeout(timeout);
	}

	/**
	 * Reads the "dnsStrategy" string saved in the network_sp preferences. A missing value is null,
	 * which setDnsStrategy ignores.
	 */
	public static void loadDnsStrategy() {
		setDnsStrategy(SPUtil.getPreference("dnsStrategy"));
	}

	public static int getTimeoutConfig() {
		return getNetConfig().getCleartextTrafficMode();
	}

	public static boolean isDebuggable() {
        checkContext();
        if (debuggableCache == null && appContext != null && appContext.getApplicationInfo() != null) {
            debuggableCache = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

		return debuggableCache != null ? debuggableCache : false;
	}

	/**
	 * Same as isDebuggable without the context check: with no context it returns false instead of
	 * throwing.
	 */
	public static boolean isDebuggableCached() {
        if (debuggableCache == null && appContext != null && appContext.getApplicationInfo() != null) {
            debuggableCache = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
		return debuggableCache != null ? debuggableCache : false;
	}

	public static boolean isKeepAliveEnabled() {
	    return getNetConfig().isUsesCustomSettings();
	}

    public static boolean isPipelineEnabled() {
        return getNetConfig().isEnableDebugLog();
    }

    public static boolean isCompressionEnabled() {
        return getNetConfig().isEnableHttpsCheck();
    }

    /**
     * Keeps a timeout within 5000 to 30000, which the getter docs give as milliseconds. For
     * example, 2000 becomes 5000, 45000 becomes 30000 and 12000 stays 12000.
     */
    private static long clampTimeout(long timeout) {
        if (timeout < 5000) return 5000;
        if (timeout > 30000) return 30000;
        return timeout;
    }
}
