/*
 * Adapts a NetworkRequest2 to the engine's GetRequest type. The full URL is resolved once in the
 * constructor, and the result DTO class and cache strategy are exposed through the overridden
 * getters.
 */
package com.oplus.appdetail.common.loader.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.appeal.EnvConfig;
import com.nearme.network.cache.CacheStrategy;
import com.nearme.network.request.GetRequest;
import com.nearme.network.request.Ignore;

import java.util.HashMap;
import java.util.Map;

public class NetworkGetRequest extends GetRequest {
    @Ignore
    private String mUrl;

    @Ignore
    private Class<?> mResultDtoClass;

    Map<String, String> mParams;

    @Ignore
    private final CacheStrategy mCacheStrategy;

    public NetworkGetRequest(@NonNull NetworkRequest2 request, Class<?> resultDtoClass) {
        mResultDtoClass = resultDtoClass;

        final String path = request.getPath();
        String host = request.getHost();
        // An empty or null host falls back to the audit host from EnvConfig.
        if (TextUtils.isEmpty(host)) {
            host = EnvConfig.getAuditHost();
        }
        if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
            mUrl = host + path;
        } else {
            mUrl = host + "/" + path;
        }
        // 参数
        mParams = request.getParams() == null ? new HashMap<>() : request.getParams();

        // 缓存策略
        mCacheStrategy = request.getCacheStrategy();
    }

    @Override
    public CacheStrategy cacheStrategy() {
        // The builder defaults to STANDERED, so this fallback applies only when a caller set the
        // strategy to null explicitly.
        return mCacheStrategy == null ? super.cacheStrategy() : mCacheStrategy;
    }

    @Override
    public Class<?> getResultDtoClass() {
        return mResultDtoClass;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
