/*
 * IHttpStack implementation that performs a plain GET with HttpURLConnection and wraps the status,
 * headers, body stream and final URL in an HttpResponse; fetch delegates directly to executeGet.
 */
package core.util;

import com.nearme.thor.core.api.connection.http.HttpResponse;
import com.nearme.thor.core.api.connection.http.IHttpStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUrlConnectionStack implements IHttpStack {
    @Override
    public HttpResponse fetch(String url, Map<String, String> map, boolean followRedirects, IHttpStack.NetworkType networkType, Map<String, Object> extras) throws IOException {
        return executeGet(url, map, followRedirects, networkType);
    }

    public HttpResponse executeGet(String url, Map<String, String> map, boolean followRedirects, IHttpStack.NetworkType networkType) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(false);
        httpURLConnection.setRequestMethod("GET");
        // 30000 ms, used for both the read and the connect timeout.
        long timeout = (long) 30000;
        httpURLConnection.setReadTimeout((int) timeout);
        httpURLConnection.setConnectTimeout((int) timeout);
        httpURLConnection.setInstanceFollowRedirects(followRedirects);
        // Request headers must be set here, before getHeaderFields below opens the connection;
        // HttpURLConnection rejects new request properties once connected.
        if (map != null) {
            for (Map.Entry entry : map.entrySet()) {
                httpURLConnection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
        }
        // Each header keeps only its first value; the status line appears under a null key and is
        // copied as well.
        Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
        HashMap hashMap = new HashMap();
        if (headerFields != null) {
            for (Map.Entry<String, List<String>> headerEntry : headerFields.entrySet()) {
                hashMap.put(headerEntry.getKey(), headerEntry.getValue().get(0));
            }
        }
        // The body is the live input stream, left open for the caller; for error status codes
        // getInputStream throws IOException, so the call fails instead of returning a response.
        // getURL reports the address after any followed redirect.
        return new HttpResponse.Builder().setStatusCode(httpURLConnection.getResponseCode()).setHeaders(hashMap).setBody(httpURLConnection.getInputStream()).setUrl(httpURLConnection.getURL().toString()).setHost(url).build();
    }
}
