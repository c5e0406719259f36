/*
 * Turns the HTTP status codes of OK block responses into connect failures built by the block call,
 * and lets 200 and 206 through untouched. 404, 403 and 400 carry a ResponseCodeException holding
 * the osts header value, and 410 and 412 map to their own exceptions. 416 is only logged and
 * passed on, and any other code becomes a plain ResponseCodeException. Null and non-OK responses
 * are returned as they are.
 */
package app.download.interceptor;

import blockcall.BlockInvoker;
import blockcall.BlockStep;
import tellaren.BlockKeyBuilder;
import com.nearme.thor.core.api.exception.ClientTimeWrongException;
import com.nearme.thor.core.api.exception.ResourceGoneException;
import com.nearme.thor.core.api.exception.ResponseCodeException;
import com.nearme.thor.core.block.BlockCall;
import com.nearme.thor.core.block.BlockResponse;
import logging.Logger2;

import java.net.HttpURLConnection;
import java.util.Map;

public class StatusCodeInterceptor extends BlockKeyBuilder implements BlockStep {

    private String tag = "status";

    /**
     * The name argument is not stored; name() always returns the fixed key.
     */
    public StatusCodeInterceptor(String name) {
    }

    @Override
    public BlockResponse process(BlockInvoker invoker) {
        // The key built from the call serves as the log tag for the 416 warning.
        tag = buildKey(invoker.call());
        BlockResponse response = invoker.onSuccess(invoker.getRequest());
        BlockCall blockCall = invoker.call();
        int blockId = invoker.getRequest().getIndex2();
        Logger2 logger = invoker.call().getTaskManager().getLogger();
        if (response != null && response.getStatus() == BlockResponse.Status.OK) {
            final int status = response.getResponseCode();
            BlockResponse resp;
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_PARTIAL:
                    return response;
                case HttpURLConnection.HTTP_NOT_FOUND:
                case HttpURLConnection.HTTP_FORBIDDEN:
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    final Map<String, String> headers = response.getHeadersOrEmpty();
                    // With no osts header the message reads osts=null; e.g. a 403 whose osts
                    // header is 5 gives osts=5.
                    final String osts = headers != null ? headers.get("osts") : null;
                    resp = blockCall.makeConnectFailed(response, new ResponseCodeException(status, "osts=" + osts));
                    return resp;
                case HttpURLConnection.HTTP_GONE:
                    resp = blockCall.makeConnectFailed(response, new ResourceGoneException());
                    return resp;
                case HttpURLConnection.HTTP_PRECON_FAILED:
                    resp = blockCall.makeConnectFailed(response, new ClientTimeWrongException());
                    return resp;
                case 416:
                    // Range溢出，错误
                    logger.warn(tag, "download responseCode " + status + "#" + blockId);
                    // The response is returned with its status still OK, so later steps see a 416
                    // as success.
                    return response;
            }
            // Reached by any code not listed above, such as 500 or 302.
            resp = blockCall.makeConnectFailed(response, new ResponseCodeException(status));
            return resp;
        }
        return response;
    }

    @Override
    public String name() {
        return "status";
    }
}
