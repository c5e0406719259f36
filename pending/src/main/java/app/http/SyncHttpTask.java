/*
 * Performs one blocking HTTP exchange on the connection prepared by BaseHttpTask and wraps the
 * result in an HttpResponse. execute connects, writes the POST body, then reads the status,
 * message, Content-Length and headers. It hands the live input stream to the response instead of
 * reading it. Because that stream stays open, callers read the body through the response and then
 * call close, which closes both streams and disconnects.
 */
package app.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.StringUtils;
import app.device.DeviceUtil2;
import app.request.HttpResponse;
import app.request.RequestConfig;

public class SyncHttpTask extends BaseHttpTask {
    private OutputStream outputStream = null;
    private InputStream inputStream = null;

    public SyncHttpTask(Context context, RequestConfig request) {
        super(context, request);
    }

    /**
     * Keeps only the first value of each header and returns null instead of an empty map when no
     * header has a value. HttpURLConnection lists the status line under a null key, which HashMap
     * accepts.
     */
    private Map<String, String> readResponseHeaders() {
        final Map<String, List<String>> headers = connection.getHeaderFields();
        Map<String, String> headersMap = null;
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry != null) {
                    String key = entry.getKey();
                    List<String> values = entry.getValue();
                    if (values != null && values.size() > 0) {
                        if (headersMap == null) {
                            headersMap = new HashMap<>();
                        }
                        headersMap.put(key, values.get(0));
                    }
                }
            }
        }
        return headersMap;
    }

    public HttpResponse execute() {
        HttpResponse response = null;
        if (connection != null) {
            try {
                connection.connect();
                // The body is sent only for POST with at least one byte; output was enabled for
                // POST in the base class.
                if ("POST".equals(request.method) && request.body != null && request.body.length > 0) {
                    outputStream = connection.getOutputStream();
                    outputStream.write(request.body);
                    outputStream.flush();
                }
                final int responseCode = connection.getResponseCode();
                final String message = connection.getResponseMessage();
                try {
                    // HttpURLConnection throws here for error statuses such as 404, so inputStream
                    // stays null while the status code is still reported.
                    inputStream = connection.getInputStream();
                } catch (IOException e) {
                    //ignore
                }
                // A missing header gives -1; a non-numeric value throws NumberFormatException,
                // which the outer catch handles, so execute returns null.
                final String contentLengthStr =  connection.getHeaderField("Content-Length");
                long contentLength = -1;
                if (!StringUtils.isEmpty(contentLengthStr)) {
                    contentLength = Long.parseLong(contentLengthStr);
                }
                response = new HttpResponse.Builder()
                        .statusCode(responseCode)
                        .message(message)
                        .contentLength(contentLength)
                        .headers(readResponseHeaders())
                        .inputStream(inputStream)
                        .build();
            } catch (Exception e) {
                // Any failure yields a null response, and streams opened before it stay in the
                // fields for close.
                DeviceUtil2.logError("HttpURLSyncTask", "", e);
            }
        }
        return response;
    }

    /**
     * Can be called whether or not execute ran or succeeded, since each resource is checked for
     * null first.
     */
    public void close() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {
            DeviceUtil2.logError("HttpURLSyncTask", "", e);
        }
    }
}
