/*
 * Carries the log uploader's HTTP traffic over the app's own network engine. Each call builds an
 * anonymous BaseRequest whose parseNetworkResponse turns the raw response into the uploader's
 * type. It then looks up the engine through CdoRouter and returns the engine's result directly.
 * checkUpload fetches a UserTraceConfigDto as JSON, uploadCode posts an empty body, and uploadFile
 * streams a file. Network-layer failures become null for checkUpload, or a ResponseWrapper with
 * status 0 and a message for the two upload calls.
 */
package com.nearme.log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.nearme.network.INetRequestEngine;
import com.nearme.network.exception.BaseDALException;
import com.nearme.network.internal.BaseRequest;
import com.nearme.network.internal.NetRequestBody;
import com.nearme.network.internal.NetworkResponse;
import com.oplus.log.uploader.IHttpDelegate;
import com.oplus.log.uploader.ResponseWrapper;
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.network.engine.NetRequestEngineImpl;

import requestbody.FileRequestBody;

import app.router.CdoRouter;

public class LogHttpDelegate implements IHttpDelegate {

    /**
     * Joins the body's lines with their line breaks removed. The stream is closed by
     * try-with-resources, and any exception returns an empty string, which discards any partial
     * text.
     */
    private String readResponseBody(@NonNull final NetworkResponse response) {
        String body = "";
        try (InputStream in = response.getInputStrem()) {
            StringBuilder out = new StringBuilder();
            // InputStreamReader with no charset decodes using the platform default.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
            }
            body = out.toString();
        } catch (Exception ignored) {
        }
        return body;
    }

    @Override
    public UserTraceConfigDto checkUpload(String urls) throws IOException {
        BaseRequest<UserTraceConfigDto> baseRequest = new BaseRequest<UserTraceConfigDto>(0, urls) {
            @Override
            public UserTraceConfigDto parseNetworkResponse(NetworkResponse response) {
                // Returns null unless the status is exactly 200. If parsing the body throws, an
                // empty UserTraceConfigDto is returned instead of null.
                UserTraceConfigDto dto = null;
                try {
                    if (response != null && response.statusCode == 200) {
                        String body = new String(response.getData());
                        Gson gson = new Gson();
                        dto = gson.fromJson(body, UserTraceConfigDto.class);
                    }
                } catch (Throwable t) {
                    dto = new UserTraceConfigDto();
                }
                return dto;
            }
        };
        // Asks the server for JSON in UTF-8.
        baseRequest.addHeader("Accept", "application/json; charset=UTF-8");
        try {
            NetRequestEngineImpl engine = (NetRequestEngineImpl)
                    CdoRouter.getService(INetRequestEngine.class);
            // When no engine service is registered, no request is sent and the method returns
            // null.
            if (engine != null) {
                return engine.request(baseRequest);
            }
        } catch (BaseDALException e1) {
            // BaseDALException is printed and swallowed, so the caller sees null, while
            // IOException can still propagate through the declared throws.
            e1.printStackTrace();
        }
        return null;
    }

    @Override
    public ResponseWrapper uploadCode(String urls) throws IOException {
        BaseRequest<ResponseWrapper> baseRequest =
                new BaseRequest<ResponseWrapper>(1, urls) {
                    @Override
                    public ResponseWrapper parseNetworkResponse(NetworkResponse response) {
                        // Only the status code is kept; the response body is not read.
                        if (response != null) {
                            return new ResponseWrapper(response.statusCode);
                        }
                        return null;
                    }
                };

        // The body has a null content type, no bytes and a length of 0, so this request carries no
        // payload.
        baseRequest.setRequestBody(new NetRequestBody() {
            @Override
            public String getType() {
                return null;
            }

            @Override
            public byte[] getContent() {
                return new byte[0];
            }

            @Override
            public long getLength() {
                return 0;
            }
        });
        try {
            NetRequestEngineImpl engine = (NetRequestEngineImpl)
                    CdoRouter.getService(INetRequestEngine.class);
            if (engine != null) {
                return engine.request(baseRequest);
            } else {
                // Status 0 with a message marks a local failure, so callers can tell it apart from
                // a real HTTP status.
                return new ResponseWrapper(0, "network module is null");
            }
        } catch (BaseDALException e1) {
            e1.printStackTrace();
            return new ResponseWrapper(0, e1.toString());
        }
    }

    @Override
    public ResponseWrapper uploadFile(String urls, File file) throws IOException {
        BaseRequest<ResponseWrapper> baseRequest =
                new BaseRequest<ResponseWrapper>(1, urls) {
                    @Override
                    public ResponseWrapper parseNetworkResponse(NetworkResponse response) {
                        if (response != null) {
                            // Keeps both the status and the body text, which is read with
                            // readResponseBody above.
                            return new ResponseWrapper(response.statusCode, readResponseBody(response));
                        }
                        return null;
                    }
                };

        // The file is sent as a raw octet-stream body.
        baseRequest.setRequestBody(new FileRequestBody("application/octet-stream", file));
        try {
            NetRequestEngineImpl engine = (NetRequestEngineImpl)
                    CdoRouter.getService(INetRequestEngine.class);
            if (engine != null) {
                return engine.request(baseRequest);
            } else {
                return new ResponseWrapper(0, "network module is null");
            }
        } catch (BaseDALException e1) {
            e1.printStackTrace();
            // The exception text becomes the message, with status 0 as in the missing-engine case.
            return new ResponseWrapper(0, e1.toString());
        }
    }
}
