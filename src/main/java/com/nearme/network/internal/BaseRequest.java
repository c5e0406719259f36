package com.nearme.network.internal;

import com.nearme.network.proguard.annotations.DoNotProGuard;

/**
 * A request whose response is turned into a T by {@link #parseNetworkResponse}.
 */
@DoNotProGuard
public abstract class BaseRequest<T> extends Request {

    public BaseRequest(String url) {
        super(url);
    }

    public BaseRequest(int method, String url) {
        super(method, url);
    }

    /**
     * Sends the app's version with the request.
     */
    public void setVersion(int versionCode, String versionName) {
        addHeader("versionCode", String.valueOf(versionCode));
        if (versionName != null) {
            addHeader("versionName", versionName);
        }
    }

    /**
     * @return the result, or null when the response carries none
     */
    public abstract T parseNetworkResponse(NetworkResponse response);
}
