package com.nearme.network.exception;

import com.nearme.network.proguard.annotations.DoNotProGuard;

import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Data-access-layer failure of a network request: wraps the cause and carries what is known about
 * the attempt (target ip, proxy, extras such as the redirect count) and an error code.
 */
@DoNotProGuard
public class BaseDALException extends Exception {
    /** error code when nothing more is known */
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_UNKNOWN_HOST = 1001;
    public static final int ERROR_PROXY_CERTIFICATE = 1002;
    public static final int ERROR_TIMEOUT = 1003;
    public static final int ERROR_CONNECT = 1004;
    public static final int ERROR_SSL = 1005;
    public static final int ERROR_PROTOCOL = 1006;
    public static final int ERROR_IO = 1007;
    public static final int ERROR_NOT_FOUND = 1008;

    private int errorCode;
    private String targetIp;
    private String proxy;
    private final Map<String, String> extras = new HashMap<>();

    public BaseDALException(Throwable cause) {
        super(cause);
        this.errorCode = codeOf(cause);
    }

    public BaseDALException(String message) {
        super(message);
        this.errorCode = ERROR_UNKNOWN;
    }

    public BaseDALException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = codeOf(cause);
    }

    /**
     * Code of the innermost cause: a DAL exception keeps its own code, network failures get the
     * codes above.
     */
    protected static int codeOf(Throwable t) {
        if (t == null) {
            return ERROR_UNKNOWN;
        }
        if (t instanceof BaseDALException) {
            return ((BaseDALException) t).getErrorCode();
        }
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        if (t instanceof UnknownHostException) return ERROR_UNKNOWN_HOST;
        if (t instanceof SocketTimeoutException) return ERROR_TIMEOUT;
        if (t instanceof ConnectException) return ERROR_CONNECT;
        if (t instanceof SSLException) return ERROR_SSL;
        if (t instanceof ProtocolException) return ERROR_PROTOCOL;
        if (t instanceof FileNotFoundException) return ERROR_NOT_FOUND;
        if (t instanceof InterruptedIOException || t instanceof SocketException
                || t instanceof java.io.IOException) return ERROR_IO;
        return ERROR_UNKNOWN;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getTargetIp() {
        return targetIp;
    }

    public void setTargetIp(String targetIp) {
        this.targetIp = targetIp;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    /** true when the failed attempt went through a proxy */
    public boolean proxyNetwork() {
        return proxy != null && !proxy.isEmpty() && !"DIRECT".equalsIgnoreCase(proxy);
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    @Override
    public String getMessage() {
        String msg = super.getMessage();
        if (msg == null && getCause() != null) {
            msg = getCause().toString();
        }
        return msg;
    }
}
