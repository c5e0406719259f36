/*
 * Stamps outgoing network requests with a signature, a timestamp, a URL-encoded user agent and a
 * set of device and locale headers, and logs failed requests in debuggable builds. onStart is the
 * entry point: it runs addCommonHeaders, which first asks buildSign to sign the query parameters
 * and body through SignUtil and then adds the remaining headers. The signing key and the
 * debuggable flag are read once in the constructor and shared by all later requests. accept
 * returns true, so no request is filtered out.
 */
package app.appeal;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.nearme.common.util.AppUtil;
import com.nearme.common.util.DeviceUtil;
import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.internal.Request;

import app.common.util.AppLog;
import app.detail.util.BrandUtils;
import app.detail.util.BrandVersion;
import app.network2.RequestListener;
import app.router.CdoRouter;
import app.stat.CdoStatManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HeaderInterceptor implements RequestListener
{

    /**
     * Read once at construction; it gates the content-type warning in buildSign and the log in
     * onFailure.
     */
    private boolean debuggable;

    /**
     * Holds the signing key passed to SignUtil.sign, not a URL; isProduction chooses which
     * SecretConfig value it gets.
     */
    private String baseUrl;

    public HeaderInterceptor()
    {
        this.debuggable = AppUtil.isDebuggable(AppUtil.getAppContext());

        this.baseUrl = EnvConfig.isProduction()
                ? SecretConfig.appSecret
                : SecretConfig.appKey;
    }

    /**
     * An empty URL gets an empty sign header; a URL without a query is still signed over an empty
     * parameter text plus any body.
     */
    private String buildSign(Request request){
        final String url = request.getUrl();

        if (TextUtils.isEmpty(url))
            return "";

        final Uri uri = Uri.parse(url);
        final Set<String> queryParameterNames = uri.getQueryParameterNames();
        if (queryParameterNames == null)
            return "";

        // Sized so the map holds every name without resizing at the default 0.75 load factor; for
        // 3 names, 3 / 0.75 + 1 = 5.
        final int size = (int) (queryParameterNames.size() / 0.75f + 1);
        final HashMap<String, String> params = new HashMap<>(size);

        for (final String name : queryParameterNames) {
            // For a name repeated in the query, only its first value is signed.
            final String queryParameter = uri.getQueryParameter(name);

            if (queryParameter == null)
                continue;

            params.put(name, queryParameter);
        }

        // A request counts as POST whenever it carries a body, whatever its method; the body bytes
        // then join the signature unless the content type is form-urlencoded.
        final boolean isPost = request.getRequestBody() != null;
        final byte[] postBodyContent = isPost
                ? request.getRequestBody().getContent()
                : null;
        final Map<String, String> requestHeader = request.getRequestHeader();
        // With no header map the type is empty; with a map lacking Content-Type it is null, and
        // SignUtil treats both as not form-urlencoded.
        final String contentType = requestHeader != null
                ? requestHeader.get("Content-Type")
                : "";

        if (debuggable) {
            AppLog.warn("appdetail_net", "contentType = " + contentType + ", isPost = " + isPost);
        }

        return SignUtil.sign(params, contentType, postBodyContent, isPost, baseUrl);
    }

    /**
     * Joins nine device and app fields with slashes, brand first and version name last, then
     * URL-encodes the whole string as UTF-8, so each slash is sent as %2F and each space as a plus
     * sign; if encoding throws, the raw string is used.
     */
    private String buildUserAgent()
    {
        final StringBuilder sb = new StringBuilder(DeviceUtil.getPhoneBrand());
        sb.append("/").append(Build.MODEL);
        sb.append("/").append(DeviceUtil.getOSIntVersion());
        sb.append("/").append(DeviceUtil.getOSName());
        sb.append("/").append(BrandUtils.getDeviceCategory());
        sb.append("/").append(CdoStatManager.getStatAppCode());
        sb.append("/").append(BrandVersion.getBrandVersion());
        String versionCode = String.valueOf(AppUtil.getAppVersionCode(AppUtil.getAppContext()));
        sb.append("/").append(versionCode);
        String versionName = AppUtil.getAppVersionName(AppUtil.getAppContext());
        sb.append("/").append(versionName);

        String userAgent;
        try {
            userAgent = URLEncoder.encode(sb.toString(), "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            userAgent = sb.toString();
        }

        return userAgent;
    }

    /**
     * Returns -1 when the service lookup or any call in the chain throws, and that value is then
     * sent as the nw header.
     */
    private static int getNetworkType()
    {
        int type = -1;

        try {
            type = CdoRouter.getServiceWithContext(com.nearme.network.connect.NetworkConnectivity.class, AppUtil.getAppContext())
                    .getNetworkInfo().c().getCode();
        } catch (final Throwable e) {
            e.printStackTrace();
        }

        return type;
    }

    /**
     * The sign is computed first and depends only on the query, body and Content-Type, so ts and
     * the headers added after it take no part in the signature.
     */
    private void addCommonHeaders(Request request){
        request.addHeader("sign", buildSign(request));

        request.addHeader("ts", String.valueOf(System.currentTimeMillis()));

        request.addHeader("User-Agent", buildUserAgent());

        //ro.build.version.ota
        request.addHeader("otaver", AppUtil.getSystemProperties("ro.build.version.ota", ""));

        request.addHeader("oplusverbs", AppUtil.getSystemProperties("ro.oplus.version.base", ""));

        request.addHeader("cpu-arch", DeviceUtil.getCpuArch());

        // cpu-abilist and supported-ABIS carry the same getSupportedAbis value.
        request.addHeader("cpu-abilist", BrandUtils.getSupportedAbis());

        request.addHeader("supported-ABIS", BrandUtils.getSupportedAbis());

        request.addHeader("locale", BrandUtils.getLocale());

        request.addHeader("supported-locales", BrandUtils.getSupportedLocales());

        request.addHeader("romver", DeviceUtil.getMobileRomCodeEx());

        request.addHeader("nw",String.valueOf(getNetworkType()));

        request.addHeader("screen-density", String.valueOf(BrandUtils.getScreenDensity()));

        // 0 for the default device type, 1 for any other.
        request.addHeader("device-type", BrandUtils.isDefaultDeviceType() ? "0" : "1");

        if(EnvConfig.isGrayUrl(request.getUrl())){
            request.addHeader("env", "gray");
        }
    }

    @Override
    public void onStart(Request request) {
        // A null request is ignored and gets no headers.
        if(request != null){
            addCommonHeaders(request);
        }
    }

    @Override
    public void onFailure(Request request, NetworkResponse response, Exception e) {
        // Logs nothing unless debuggable; each part of the message falls back to null when the
        // request, response or header map is missing.
        if(debuggable){
            AppLog.debug("appdetail_net", "request: " + (request == null ? null : request.getUrl()) +
                    " , response: " + (response == null ? null : response.getCode()) + " , header: " +
                    (request == null ? null : request.getRequestHeader() == null ? null : request.getRequestHeader().toString()));
        }
    }

    @Override
    public boolean accept(Request request) {
        return true;
    }
}
