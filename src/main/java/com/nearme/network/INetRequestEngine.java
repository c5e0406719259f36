/*
 * Engine contract in two parts. Setters configure the app ID, server environment, version, DNS
 * use, MIME type, JSON fallback, interceptor and hostname verifier. Calls then go through execute
 * for a raw response, compoundRequest for a NetworkResult, or request for the bare result. Each
 * call comes in a blocking form that throws BaseDALException and a callback form that takes a
 * LegacyResultCallback and returns nothing.
 */
package com.nearme.network;

import com.nearme.network.exception.BaseDALException;
import com.nearme.network.internal.BaseRequest;
import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.internal.Request;
import com.nearme.network.proguard.annotations.DoNotProGuard;
import com.nearme.network.request.IRequest;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

import app.network2.ErrorHandler;
import app.network2.NetworkResult;
import app.network2.RequestListener;
import network.LegacyResultCallback;
import network.Tagged;

/**
 * The app's network engine, found through the router. Synchronous calls return the parsed result
 * (or the result with its response) and throw {@link BaseDALException}; asynchronous calls run as
 * transactions and report to a listener. A {@link Tagged} object gives the tag by which the
 * transactions are cancelled.
 */
@DoNotProGuard
public interface INetRequestEngine {

    boolean isInitialed();

    /**
     * Resolves a host name to a list of texts; a failure to resolve comes as UnknownHostException.
     */
    List<String> dnsLookup(String host) throws UnknownHostException;

    void setAppId(String appId);

    void setServerEnvType(int type);

    void setAppVersion(String version);

    void setNeedHttpDns(boolean need);

    void setNeedPublicDns(boolean need);

    /** MIME type of serialized request bodies */
    void setDefaultMimeType(String type);

    /** when binary parsing of a result fails, try it as JSON */
    void setDeserializeWithJson(boolean deserializeWithJson);

    /** told when each request starts and ends; may add headers */
    void setInterceptor(RequestListener listener);

    void setHostnameVerifier(HostnameVerifier verifier);

    /**
     * The lowest-level call: it takes a ready-built Request and hands back the NetworkResponse
     * unparsed.
     */
    NetworkResponse execute(Request request) throws BaseDALException;

    <T> NetworkResult<T> compoundRequest(Tagged object, IRequest requestBody, HashMap<String, String> headers) throws BaseDALException;

    <T> NetworkResult<T> compoundRequest(BaseRequest<T> request) throws BaseDALException;

    <T> void compoundRequest(String tag, IRequest req, ErrorHandler retryHandler, HashMap<String, String> header,
                             LegacyResultCallback<NetworkResult<T>> listener);

    <T> void compoundRequest(IRequest requestBody, LegacyResultCallback<NetworkResult<T>> listener);

    <T> void compoundRequest(BaseRequest<T> request, LegacyResultCallback<NetworkResult<T>> listener);

    <T> T request(Tagged object, IRequest requestBody, HashMap<String, String> headers) throws BaseDALException;

    <T> void request(Tagged object, IRequest requestBody, ErrorHandler retryHandler, HashMap<String, String> headers,
                     LegacyResultCallback<T> listener);

    <T> void request(Tagged object, IRequest requestBody, HashMap<String, String> headers, LegacyResultCallback<T> listener);

    <T> T request(BaseRequest<T> request) throws BaseDALException;

    <Result> void request(BaseRequest<Result> request, LegacyResultCallback<Result> listener);
}
