/*
 * Wraps a GET request so the engine parses the response body as JSON into the DTO class the source
 * request names. newRequest copies the URL, cache strategy, result class and headers from an
 * existing GetRequest, and the engine later hands the raw response to parseNetworkResponse.
 * setClazz must run before parsing, because otherwise Gson has no target type.
 */
package com.oplus.appdetail.common.loader.network;

import com.google.gson.Gson;
import com.nearme.network.internal.BaseRequest;
import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.request.GetRequest;
import com.nearme.network.request.IRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class JsonGetRequest<T> extends BaseRequest<T> {

    private Class<T> resultClass;

    public static <T> JsonGetRequest<T> newRequest(String tag, IRequest r, HashMap<String, String> headers) {
        // The cast requires the passed request to be a GetRequest. Its generated request body
        // becomes the URL, and the method is 0.
        GetRequest gr = (GetRequest) r;
        JsonGetRequest<T> req = new JsonGetRequest(0, gr.generateRequestBody());
        req.setCacheStragegy(gr.cacheStrategy());
        req.setClazz((Class<T>) r.getResultDtoClass());
        if (headers != null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> e = iterator.next();
                String value = e.getValue();
                // Header values are URL-encoded as UTF-8, so "a b" is sent as "a+b". If encoding
                // fails, the raw value is kept and still added.
                try {
                    value = URLEncoder.encode(e.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
                req.addHeader(e.getKey(), value);
            }
        }
        if (tag != null) {
            req.setTag(tag);
        }
        return req;
    }

    public JsonGetRequest(int method, String url) {
        super(method, url);
        initReqeust();
    }

    private void initReqeust() {
        addHeader("Accept", "application/json; charset=UTF-8");
    }

    @Override
    public T parseNetworkResponse(NetworkResponse nr) {
        T result = null;
        // Only status 200 is parsed. Any other status, or a null response, yields null rather than
        // an error.
        if (nr != null && nr.statusCode == 200) {
            try {
                // The body bytes become a string in the platform default charset before Gson reads
                // them.
                result = new Gson().fromJson(new String(nr.getData()), resultClass);
            } catch (NullPointerException e) {
                throw new NullPointerException("clazz or result may not set , please check it #" + e.getMessage());
            } catch (Throwable e) {
                throw new IllegalAccessError("clazz new instance error , may be not found the default construct method: " + e.getMessage());
            }
        }
        return result;
    }

    public void setClazz(Class<T> clazz) {
        this.resultClass = clazz;
    }

}
