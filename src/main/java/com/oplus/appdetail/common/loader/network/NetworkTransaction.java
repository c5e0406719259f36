/*
 * Runs one GET through the network engine and routes the outcome to a loader's listeners and
 * interceptors. p builds the request and calls the engine in the loader's mode. On success it
 * packs the code, headers and data into a NetworkResponse2, lets the interceptor rework it and
 * notifies the listener. On any throwable it wraps the error, lets the interceptor post-process
 * it, notifies failure and, for a few listed paths, sends a statistics event. The loader's matches
 * decides which interceptor and listener method handle a success.
 */
package com.oplus.appdetail.common.loader.network;

import androidx.annotation.NonNull;

import app.chain.Processor;
import app.common.util.AppLog;
import app.listener.ResultListener;
import app.network2.NetworkResult;
import router.ServiceRouter;
import app.stat.CdoStatManager;
import collections.AppConstants;
import com.nearme.network.INetRequestEngine;
import com.nearme.network.exception.BaseDALException;
import com.nearme.network.internal.NetWorkError;
import com.nearme.network.request.GetRequest;
import com.nearme.transaction.BaseTransation;
import network.Tagged;

import java.util.HashMap;
import java.util.Map;

/*
 * 网络请求执行核心
 */
public class NetworkTransaction<T> extends BaseNetworkTransaction<NetworkResponse2<T>> {

    private static final String NETWORK_LOG_TAG = "network_loader";

    /**
     * Set only in debuggable builds, where each log line measures its cost from the start of p.
     */
    private long startTime2;
    /**
     * Supplied by NetworkLoader before the task runs. p sends it only in modes other than 2.
     */
    private Tagged cancelTag;
    private NetworkRequest2 request;
    private NetworkLoader<T> loader;
    private ResultListener<NetworkRequest2, NetworkResponse2<T>> responseListener;
    private Processor<NetworkRequest2, NetworkResponse2<T>> postInterceptor;
    /**
     * 2 selects the JsonGetRequest path in p; any other value sends the NetworkGetRequest together
     * with the cancel tag.
     */
    private final int mode;

    public NetworkTransaction(@NonNull NetworkRequest2 request,
                              @NonNull NetworkLoader<T> loader,
                              ResultListener<NetworkRequest2, NetworkResponse2<T>> responseListener,
                              Processor<NetworkRequest2, NetworkResponse2<T>> postInterceptor,
                              int mode) {
        // Every network load gets id 0 and high priority.
        super(0, BaseTransation.Priority.HIGH);
        this.request = request;
        this.loader = loader;
        this.responseListener = responseListener;
        this.postInterceptor = postInterceptor;
        this.mode = mode;
    }

    private void preprocessResponse(NetworkRequest2 request, NetworkResponse2<T> response) {
        if (postInterceptor != null) {
            final T data = response == null ? null : response.getData();
            // When matches is false preprocess runs, and when it is true transform runs, which the
            // debug log labels as the empty case. A null response gives null data to matches.
            if (!loader.matches(data)) {
                NetworkResponse2<T> newResponse = postInterceptor.preprocess(request, response);
                if (AppConstants.debuggable)
                    AppLog.debug(NETWORK_LOG_TAG, "onPreResponse: cost: " + (System.currentTimeMillis() - startTime2) + ", request: " + request + "\r\n" +
                            ", response: " + response + "\r\n" +
                            ", newResponse: " + newResponse);
                response = newResponse;
            } else {
                NetworkResponse2<T> newResponse = postInterceptor.transform(request, response);
                if (AppConstants.debuggable)
                    AppLog.debug(NETWORK_LOG_TAG, "onPreResponseEmpty: cost: " + (System.currentTimeMillis() - startTime2) + ", request: " + request + "\r\n" +
                            ", response: " + response + "\r\n" +
                            ", newResponse: " + newResponse);
                response = newResponse;
            }
        }
        // Listeners see whatever the interceptor returned, which may be a different object or
        // null.
        notifyAsync(request, response);
    }

    private void preprocessError(NetworkRequest2 request, NetworkResponse2<T> response) {
        if (AppConstants.debuggable)
            AppLog.debug(NETWORK_LOG_TAG, "onResponseErrorAsync: cost: " + (System.currentTimeMillis() - startTime2) + ", request: " + request + "\r\n" +
                    ", response: " + response);
        if (postInterceptor != null) {
            // The interceptor may replace the error response before listeners see it.
            NetworkResponse2<T> newResponse = postInterceptor.postprocess(request, response);
            if (AppConstants.debuggable)
                AppLog.debug(NETWORK_LOG_TAG, "onPreResponseError: cost: " + (System.currentTimeMillis() - startTime2) + ", request: " + request + "\r\n" +
                        ", response: " + response + "\r\n" +
                        ", newResponse: " + newResponse);
            response = newResponse;
        }
        notifyErrorAsync(request, response);
    }

    private void notifyAsync(NetworkRequest2 request, NetworkResponse2<T> response) {
        if (responseListener != null) {
            final T data = response == null ? null : response.getData();
            // Same split as preprocessResponse, applied to the possibly replaced response: no
            // match gives onSuccess and a match gives onFinish. Both branches pass the stored
            // request field rather than the argument.
            if (!loader.matches(data)) {
                AppLog.debug(NETWORK_LOG_TAG, "onResponseAsync: cost: " + (System.currentTimeMillis() - startTime2) + ", request: " + request + "\r\n" +
                        ", response: " + response);
                responseListener.onSuccess(this.request, response);
            } else {
                if (AppConstants.debuggable)
                    AppLog.debug(NETWORK_LOG_TAG, "onResponseEmptyAsync: cost: " + (System.currentTimeMillis() - startTime2) + ", request: " + request + "\r\n" +
                            ", response: " + response);
                responseListener.onFinish(this.request, response);
            }
        }
    }

    private void notifyErrorAsync(NetworkRequest2 request, NetworkResponse2<T> response) {
        if (AppConstants.debuggable)
            AppLog.debug(NETWORK_LOG_TAG, "onResponseErrorAsync: cost: " + (System.currentTimeMillis() - startTime2) + ", request: " + request + "\r\n" +
                    ", response: " + response);
        // p calls this with this.request, so failure listeners get the same request object as
        // success listeners.
        responseListener.onFailure(request, response);
    }

    /**
     * 检查请求路径是否需要上报错误
     */
    private boolean isReportablePath(String path) {
        // Matching is by substring, so a listed path with an extra prefix or query still
        // qualifies.
        if (path == null) return false;
        return path.contains("/api/queryPkgByName/v1") ||
                path.contains("/security/card/store/installer/result") ||
                path.contains("/security/app-recommend/cancel/install");
    }

    /**
     * API接口上报
     */
    private void reportApiError(NetworkRequest2 request, NetworkResponse2<T> response) {
        // Exceptions here are caught and logged, so a failure while reporting does not change the
        // error response p returns.
        try {
            // 获取请求路径
            String path = request != null ? request.getPath() : null;
            if (path == null || path.isEmpty()) return;
            // 不在白名单中，不上报
            if (!isReportablePath(path)) return;

            // 获取错误码
            int errorCode = -200;
            // -200 and "unknown" stay only when there is no NetWorkError. p always sets one, so
            // for p's error responses the code comes from that error.
            String msg = "unknown";
            NetWorkError error = response != null ? response.getError() : null;
            if (error != null) {
                errorCode = error.getErrorCode();
                if (error.getMessage() != null) {
                    msg =  error.getMessage();
                }
            }

            // 获取响应码
            int responseCode = response != null ? response.getResponseCode() : -1;

            Map<String, String> params = new HashMap<>();
            params.put("err_code", String.valueOf(errorCode));
            params.put("msg", msg);
            params.put("request_path", path);
            // Error responses from p never set a code, so the builder's 0 becomes the empty string
            // here, as does -1 for a missing response.
            params.put("response_code", responseCode > 0 ? String.valueOf(responseCode) : "");

            // 按标签获取公共统计参数
            final String tag = request != null ? request.getTag() : null;
            if (tag != null && !tag.isEmpty()) {
                // Common statistics for the tag are merged last, so any key they share with the
                // fields above overrides those values.
                Map<String, String> common = CdoStatManager.getCommonStatMapByTag(tag);
                if (common != null && !common.isEmpty()) {
                    params.putAll(common);
                }
            }

            if (AppConstants.debuggable) {
                AppLog.debug(NETWORK_LOG_TAG, "reportApiError: " + params);
            }

            // 上报事件
            CdoStatManager.performSimpleEvent("10011", "103", params);

        } catch (Exception e) {
            AppLog.error(NETWORK_LOG_TAG, "reportApiError failed: " + e.getMessage());
        }
    }

    @Override
    protected NetworkResponse2<T> p() {
        // The start time is recorded only when the debug logs that read it will be printed.
        if (AppConstants.debuggable) {
            startTime2 = System.currentTimeMillis();
        }
        NetworkResponse2.Builder<T> responseBuilder = new NetworkResponse2.Builder<>();
        // This request is the one sent in mode 1 and the one logged. Mode 2 builds its own copy
        // inside the JSON request.
        GetRequest request = new NetworkGetRequest(this.request, loader.getResultClass());
        if (AppConstants.debuggable) {
            AppLog.debug(NETWORK_LOG_TAG, "onStart: url: " + request.generateRequestBody() + "\r\n, request: " + this.request);
        }
        INetRequestEngine engine = ServiceRouter.getService(INetRequestEngine.class);
        try {
            // Mode 2 wraps a fresh NetworkGetRequest in a JsonGetRequest with the request's
            // headers and no cancel tag. Every other mode gives the engine the cancel tag, this
            // GetRequest and the headers.
            NetworkResult<T> s = mode == 2
                    ? engine.compoundRequest(JsonGetRequest.<T>newRequest(null, new NetworkGetRequest(this.request, loader.getResultClass()),
                    this.request.getHeaders()))
                    : engine.compoundRequest(cancelTag, request, this.request.getHeaders());
            // A null result becomes code -1, empty headers and null data, and still takes the
            // success path.
            int responseCode = s == null ? -1 : s.getStatusCode();
            Map<String, String> headers = s == null ? new HashMap<>() : s.getHeaders();
            T data = s == null ? null : s.getData();
            responseBuilder.setResponseCode(responseCode)
                    .setHeaders(headers)
                    .setData(data);
            NetworkResponse2<T> newResponse = responseBuilder.build();
            // Interceptor and listener callbacks run inside the try. An exception thrown by them
            // lands in the catch, so the same load then also goes through the failure path.
            preprocessResponse(this.request, newResponse);
            // After listeners run, the response goes to l with 1, the same call deliver makes for
            // non-null data.
            l(newResponse, 1);
            return newResponse;
        } catch (Throwable t) {
            t.printStackTrace();
            // Errors are normalised to NetWorkError: one already of that type is kept, while a
            // BaseDALException or any other throwable is wrapped.
            if (t instanceof NetWorkError) {
                responseBuilder.setError((NetWorkError) t);
            } else if (t instanceof BaseDALException) {
                responseBuilder.setError(new NetWorkError((BaseDALException) t));
            } else {
                responseBuilder.setError(new NetWorkError(t));
            }
            NetworkResponse2<T> errorResponse = responseBuilder.build();
            preprocessError(this.request, errorResponse);
            // k gets 0 and the wrapped error, the same code deliver uses for null data.
            k(0, errorResponse.getError());

            // 上报接口错误
            reportApiError(this.request, errorResponse);

            return errorResponse;
        }
    }

    /**
     * Must be set before the task runs so that mode 1 requests carry the loader's tag and cancel
     * can find them.
     */
    public void setCancelTag(Tagged cancelTag) {
        this.cancelTag = cancelTag;
    }
}
