/*
 * Wraps one IpInfoLocal and applies it to a request: fixed IP, an "ols" header, timeout extras and
 * an IP-to-domain record in HttpDnsStore.
 */
package app.httpdns;

import android.text.TextUtils;

import com.nearme.network.httpdns.entity.IpInfoLocal;
import com.nearme.network.internal.Request;
import com.nearme.network.util.LogUtility;

import java.net.MalformedURLException;
import java.net.URL;

import idc.IdcResolver;

public class Route {
    IpInfoLocal ipInfo;

    public Route(IpInfoLocal ipInfo) {
        this.ipInfo = ipInfo;
    }

    /**
     * A null ipInfo leaves the request unchanged.
     */
    public void decorate(Request request) {
        LogUtility.info("httpdns", "Route.decorate: " + request.getUrl());
        LogUtility.info("httpdns", "Route.decorate: mInetAddress = " + ipInfo);
        if (ipInfo == null) {
            return;
        }
        try {
            String url = request.getUrl();
            // Parsing happens before any change, so a malformed URL leaves the request untouched;
            // the parsed URL is used only for logging.
            URL tempUrl = new URL(url);
            LogUtility.info("httpdns", "Route.decorate, " + tempUrl.getHost() + "->" + ipInfo.protocol + "://" + ipInfo.ip + ":" + ipInfo.port + " timeout: " + ipInfo.timeout + " ols: " + ipInfo.idc);

            request.setIp(ipInfo.ip);
            String idc = IdcResolver.getInstance().resolveIdc(ipInfo.domain);
            // An IDC resolved for the domain takes precedence; the IP entry's own idc value is
            // used when none is found.
            request.addHeader("ols", TextUtils.isEmpty(idc) ? ipInfo.idc : idc);
            request.addExtra("extHttpDnsIp", ipInfo.ip);
            request.addExtra("extTimeout", String.valueOf(ipInfo.timeout));
            HttpDnsStore.addIpForDomain(ipInfo.ip, ipInfo.domain);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

}
