/*
 * Contract for the HTTP layer: execute turns a Request into a NetworkResponse and reports failures
 * as BaseDALException. dnsLookup resolves a host to address strings or throws
 * UnknownHostException, and setters install a listener, a cookie handler and a hostname verifier.
 */
package app.network;

import com.nearme.network.exception.BaseDALException;
import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.internal.Request;
import com.nearme.okhttp3.s_2;

import app.network2.RequestListener;

import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

public interface HttpEngine {

    void setEventListener(RequestListener listener);
    void setCookieHandler(s_2 cookieHandler);

    List<String> dnsLookup(String host) throws UnknownHostException;

    NetworkResponse execute(Request request) throws BaseDALException;

    void setHostnameVerifier(HostnameVerifier hostnameVerifier);

}
