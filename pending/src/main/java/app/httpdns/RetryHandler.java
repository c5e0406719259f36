/*
 * Decides, on each request error, whether the request gets another route or the error passes on.
 * Network-type failures mark the current IP as failed and move the request to the next IP from
 * RouteSelector. When no IP is left, the request is rewritten back to its original URL. After the
 * original URL fails, the base handler gets the error once, and any later error is rethrown. Image
 * URLs and non-network causes are rethrown at once.
 */
package app.httpdns;

import android.net.Uri;
import android.text.TextUtils;

import app.network2.ErrorHandler;

import com.nearme.network.exception.BaseDALException;
import com.nearme.network.httpdns.entity.IpInfoLocal;
import com.nearme.network.internal.Request;
import com.nearme.network.util.LogUtility;
import com.nearme.network.util.NetAppUtil;

import dns.DnsCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

public class RetryHandler implements ErrorHandler {

    /**
     * Counts calls and only appears in the log.
     */
    private int retryTimes = 1;

    /**
     * Once true, the next network failure goes to nextHandler and no more routes are tried.
     */
    private boolean haveTriedOriginalUrl = false;

    private boolean haveTriedBaseHandler = false;

    private ErrorHandler nextHandler;

    private boolean useDefault = true;

    /**
     * haveTriedOriginalUrl starts true only when useOriginalFirst is set and HTTP/2 is off; with
     * HTTP/2 on it starts false, so IP routes are tried first.
     */
    public RetryHandler(ErrorHandler baseHandler, boolean useOriginalFirst) {
        this.nextHandler = baseHandler;

        useDefault = NetAppUtil.isHttp2Enabled();

        if (useOriginalFirst && useDefault) {
            haveTriedOriginalUrl = false;
        } else {
            haveTriedOriginalUrl = useOriginalFirst;
        }
    }

    @Override
    public void onError(Request request, BaseDALException e) throws BaseDALException {
        Throwable cause = e.getCause();
        LogUtility.warnConditional("httpdns", "RetryHandler.retry"
                + ", originUrl: " + request.getOriginUrl()
                + ", url: " + request.getUrl()
                + ", reason: " + cause
                + ", retryTimes: " + retryTimes
                + ", haveTriedOriginalUrl: " + haveTriedOriginalUrl
                + ", haveTriedBaseHandler: " + haveTriedBaseHandler
                + ", useDefault:" + useDefault
                , false);
        // After the base handler has had its turn, every later error is rethrown unchanged.
        if (haveTriedBaseHandler) {
            throw e;
        }
        retryTimes++;
        RouteSelector routeSelector = RouteSelector.forRequest(request);
        IpInfoLocal infoLocal = routeSelector.getCurrentIp();

        if (!TextUtils.isEmpty(request.getUrl())) {
            Uri uri = Uri.parse(request.getUrl());
            String host = uri.getHost();
            // The host's DNS cache entry is refreshed on every handled error, before deciding
            // whether to retry.
            DnsCache.refresh(host);
        }
        // Image URLs ending in jpg, gif, png, JPG, webp or PNG are never retried.
        if (request.getUrl().matches("https?://.+\\.(jpg|gif|png|JPG|webp|PNG)")) {
            throw e;
        }

        // 网络类异常继续
        if (cause instanceof IOException && !(cause instanceof IOException &&
                cause instanceof InterruptedIOException)
                || cause instanceof ConnectException
                || cause instanceof SocketException
                || cause instanceof FileNotFoundException
                || cause instanceof SocketTimeoutException || cause instanceof TimeoutException
                || cause instanceof UnknownHostException ||
                cause instanceof ProtocolException ||
                cause instanceof HttpRetryException ||
                cause instanceof SSLException
                ||
                cause instanceof SSLHandshakeException
                ||
                cause instanceof SSLProtocolException
        ) {
            if (infoLocal != null) {
                HttpDnsManager.getInstance().handleIpFail(infoLocal);
            }
            if (haveTriedOriginalUrl) {
                if (nextHandler != null) {
                    nextHandler.onError(request, e);
                }
                haveTriedBaseHandler = true;
            } else {
                // With no current IP and HTTP/2 on, the selector is reinitialised around the
                // exception's target IP before asking for a route.
                if ((infoLocal == null && useDefault) ) {
                    routeSelector.reinit(true, e.getTargetIp());
                }
                Route route = routeSelector.nextRoute();
                if (route == null) {
                    // No IP left: the request is restored to its original URL, loses its host
                    // header and fixed address, clears its HTTP DNS extras and gets a 30 s timeout
                    // (30 * 1000 ms).
                    request.setUrl(request.getOriginUrl());
                    request.removeHeader("host");
                    request.setAddress(null);
                    request.addExtra("extHttpDnsIp", "");
                    request.addExtra("extRealUrl", "");
                    request.addExtra("extTimeout", String.valueOf(30 * 1000));
                    haveTriedOriginalUrl = true;
                    HttpDnsManager.getInstance().resetRoute();
                } else {
                    // A route is applied only to URLs the selector accepts; otherwise the request
                    // goes out unchanged.
                    if (routeSelector.canHandle(request.getUrl())) {
                        route.decorate(request);
                    }
                }
            }
        } else {
            throw e;
        }
    }
}
