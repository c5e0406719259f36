/*
 * Process-wide holder, created lazily by a Singleton factory, for a host-to-IP map and a gateway
 * command with its version stored in the "gateway_command" SharedPreferences. The map is filled
 * from responses that carry an "ols" value. initGatewayCommand loads the stored pair and applies
 * it at startup. handleGatewayCommand compares each response's command and version with that pair;
 * when the version is new, it saves the pair before passing the command to HttpDnsManager. If it
 * runs first, it loads the preferences itself.
 */
package app.httpdns2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.httpdns.HttpDnsManager;

import com.nearme.network.util.LogUtility;
import com.nearme.network.util.NetAppUtil;
import com.nearme.network.util.Singleton;
import com.nearme.okhttp3.y_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.netutil.NetUtils;

public class IdcResolver {
    /**
     * The factory ignores its Context argument, so getInstance can pass null; the context is
     * fetched later from NetAppUtil.
     */
    private static Singleton<IdcResolver, Context> instanceFactory = new Singleton<IdcResolver, Context>() {
        @Override
        protected IdcResolver create(Context arg) {
            return new IdcResolver();
        }
    };
    private Context context;

    /**
     * -1 means the state has not yet been loaded from preferences; handleGatewayCommand uses it to
     * decide whether to read them.
     */
    private int gatewayCmd = -1;
    private long gatewayVersion = -1;

    private SharedPreferences prefs;

    public static int[] cmdCodes = {0, 1, 2, 3};

    private Map<String, String> ipCache = new ConcurrentHashMap<>();

    private IdcResolver() {
    }

    private void cacheResolvedHost(String host, String ip) {
        LogUtility.debug("network", "cacheIdc : " + host + "#" + ip);
        ipCache.put(host, ip);
    }

    /**
     * Returns the non-empty string from j("host") first. Otherwise it returns the value from
     * r().l(), or null when NetUtils reports that value as an IP address.
     */
    private String getRequestHost(y_2 response) {
        String host = response.d0().j("host");
        if (!TextUtils.isEmpty(host)) {
            return host;
        } else {
            host = response.d0().r().l();
            if (!NetUtils.isIpAddress(host)) {
                return host;
            }
        }
        return null;
    }

    public static IdcResolver getInstance() {
        return instanceFactory.getInstance(null);
    }

    private void applyGatewayCmd(int cmd, boolean startUp, boolean diff) {
        // Only the low three bits of cmd are passed on, e.g. 9 becomes 1.
        HttpDnsManager.getInstance().onGatewayCommand(cmd & 7, startUp, diff);
    }

    private synchronized void saveGatewayState(int cmd, long ver) {
        gatewayCmd = cmd;
        gatewayVersion = ver;

        prefs.edit().putInt("DnsGatewayCmd", gatewayCmd).apply();
        prefs.edit().putLong("DnsGatewayVersion", ver).apply();
    }

    /**
     * Caches only when both the "ols" value and a host are non-empty; an existing entry for the
     * same host is replaced.
     */
    public void cacheIdcFromResponse(y_2 response) {
        if (!TextUtils.isEmpty(response.s("ols"))) {
            String host = getRequestHost(response);
            if (!TextUtils.isEmpty(host)) {
                if (!TextUtils.isEmpty(response.s("ols")))
                    cacheResolvedHost(host, response.s("ols"));
            }
        }
    }

    public String getCachedIp(String host) {
        return ipCache.get(host);
    }

    public synchronized void handleGatewayCommand(y_2 response) {
        if (response != null) {
            try {
                // A missing or non-numeric "ocd" or "ogv" makes parseInt or parseLong throw
                // NumberFormatException, which is ignored and leaves the state unchanged.
                int cmd = Integer.parseInt(response.s("ocd"));
                long version = Long.parseLong(response.s("ogv"));
                // Non-positive versions and negative commands are ignored.
                if (version > 0 && cmd >= 0) {
                    if (gatewayCmd == -1) {
                        if (prefs == null) {
                            context = NetAppUtil.getAppContext();
                            prefs = context.getSharedPreferences("gateway_command", Context.MODE_PRIVATE);
                        }
                        gatewayCmd = prefs.getInt("DnsGatewayCmd", 0);
                        gatewayVersion = prefs.getLong("DnsGatewayVersion", 0);
                    }

                    // A stored version of 0 or less means nothing was saved yet, so any valid
                    // command is taken and applied with diff true. Otherwise only a strictly
                    // greater version replaces it: with 5 stored, versions 5 and 4 are ignored but
                    // 6 is taken.
                    if (gatewayVersion <= 0) {
                        LogUtility.warn("httpdns", "handleGatewayCommand first recv#local([" + gatewayCmd + "," + gatewayVersion
                                + "], svr[" + cmd + "," + version + "]");
                        saveGatewayState(cmd, version);
                        applyGatewayCmd(cmd, false, true);
                    } else if (version > gatewayVersion) {
                        LogUtility.warn("httpdns", "handleGatewayCommand new version#local([" + gatewayCmd + "," + gatewayVersion
                                + "], svr[" + cmd + "," + version + "]");
                        saveGatewayState(cmd, version);
                        applyGatewayCmd(cmd, false, false);
                    }
                }
            } catch (NumberFormatException e) {

            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public void initGatewayCommand() {
        context = NetAppUtil.getAppContext();
        prefs = context.getSharedPreferences("gateway_command", Context.MODE_PRIVATE);
        gatewayCmd = prefs.getInt("DnsGatewayCmd", 0);
        gatewayVersion = prefs.getLong("DnsGatewayVersion", 0);

        LogUtility.info("httpdns", "initGatewayCommand [" + gatewayCmd + "," + gatewayVersion + "]");
        // Applies the stored command with startUp true; with nothing stored this passes 0.
        applyGatewayCmd(gatewayCmd, true, false);
    }
}
