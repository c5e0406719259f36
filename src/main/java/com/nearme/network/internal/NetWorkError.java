package com.nearme.network.internal;

import com.nearme.network.exception.BaseDALException;
import com.nearme.network.proguard.annotations.DoNotProGuard;

/**
 * The error handed to listeners of a failed request. Wrapping a {@link BaseDALException} keeps its
 * error code, target ip, proxy and extras.
 */
@DoNotProGuard
public class NetWorkError extends BaseDALException {

    public NetWorkError(Throwable cause) {
        super(cause);
        if (cause instanceof BaseDALException) {
            BaseDALException e = (BaseDALException) cause;
            setErrorCode(e.getErrorCode());
            setTargetIp(e.getTargetIp());
            setProxy(e.getProxy());
            getExtras().putAll(e.getExtras());
        }
    }

    public NetWorkError(String message) {
        super(message);
    }
}
