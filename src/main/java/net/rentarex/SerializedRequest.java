/*
 * Sends a request whose 200 response body is turned into an object through AppEnv's deserialize,
 * using the class and target object held here. Call setClazz or setResult before a response is
 * parsed, because parseNetworkResponse passes both mClazz and mResult on. Parse failures are
 * rethrown as runtime errors that carry the original message and cause.
 */
package net.rentarex;

import android.os.SystemClock;

import com.nearme.network.cache.ContentType;
import com.nearme.network.internal.BaseRequest;
import com.nearme.network.internal.NetworkResponse;

import java.io.IOException;

import env.AppEnv;

public class SerializedRequest<T> extends BaseRequest<T> {
    private Class<T> mClazz;
    /**
     * Set together with mClazz: setClazz creates it with the class's no-argument constructor,
     * while setResult takes a caller-made object.
     */
    private T mResult;

    public SerializedRequest(String uri) {
        super(uri);
        initReqeust();
    }

    public SerializedRequest(int method, String uri) {
        super(method, uri);
        initReqeust();
    }

    public void initReqeust() {
        addHeader("Accept", ContentType.ACCEPT);
    }

    @Override
    public T parseNetworkResponse(NetworkResponse response) {
        // Any status other than 200 gives null rather than an exception, so callers must treat
        // null as no result.
        if (null == response || response.statusCode != 200) {
            return null;
        }
        try {
            long time = SystemClock.uptimeMillis();
            byte[] bytes = response.getData();
            T t = (T) AppEnv.getInstance().deserialize(bytes, mClazz, mResult);
            // The parse time in uptime milliseconds is added to the response's cost before
            // monitor2Header runs.
            long cost = SystemClock.uptimeMillis() - time;
            response.appendCost(cost);
            response.monitor2Header();
            return t;
        } catch (NullPointerException e) {
            String msg = e.getMessage();
            String cause = String.valueOf(e.getCause());
            throw new NullPointerException("clazz or result may not set , please check it #" + msg + " # " + cause);
        } catch (IOException e) {
            String msg = e.getMessage();
            String cause = String.valueOf(e.getCause());
            throw new IllegalAccessError("response getData error #" + msg + " # " + cause);
        } catch (Throwable t) {
            String msg = t.getMessage();
            String cause = String.valueOf(t.getCause());
            throw new IllegalAccessError("clazz new instance error , may be not found the default construct method: " + msg + " # " + cause);
        }
    }

    public void setClazz(Class<T> mClazz) {
        this.mClazz = mClazz;
        try {
            mResult = mClazz.newInstance();
        } catch (Exception e) {
            throw new IllegalAccessError("clazz new instance error , may be not found the default construct method: " + e.getMessage());
        }
    }

    public void setResult(T result) {
        if (result == null)
            throw new IllegalArgumentException("null pointer for result!");
        // The runtime class is used, so passing a subclass instance sets mClazz to that subclass.
        Class<T> clazz = (Class<T>) result.getClass();
        this.mClazz = clazz;
        mResult = result;
    }
}
