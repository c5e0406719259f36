/*
 * Sets the byte range for a block, sends the request on and validates the server's answer. The
 * Range header runs from the call's current position to the block's end, or is open-ended when the
 * end is -1. For an OK reply with code 200 or 206, it rejects chunked transfer and picks up the m
 * and hm parameters. It takes the total size from Content-Range, or from Content-Length for a
 * fresh first block. A size of zero or less, or a first-block size that differs from the task's
 * total length, fails the connection. Any other reply passes through unchanged.
 */
package app.download.interceptor;

import blockcall.BlockInvoker;
import blockcall.BlockStep;
import tellaren.BlockKeyBuilder;
import com.nearme.thor.core.api.exception.ChunkedEncodingException;
import com.nearme.thor.core.api.exception.ContentLengthChangeException;
import com.nearme.thor.core.api.exception.ContentLengthException;
import com.nearme.thor.core.api.exception.ContentRangeNotSupportException;
import com.nearme.thor.core.block.BlockCall;
import com.nearme.thor.core.block.BlockRequest;
import com.nearme.thor.core.block.BlockResponse;
import app.util.StringUtils;
import core.util.UrlUtils;
import logging.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HeaderInterceptor extends BlockKeyBuilder implements BlockStep {

    /**
     * Group 2 is the total length; "bytes 100-199/1000" gives 1000. The end and the total must be
     * digits, so a "*" total does not match.
     */
    private static final Pattern contentRangePattern = Pattern.compile("bytes (\\d+)\\-\\d+/(\\d+)");
    private String tag = "header";

    public HeaderInterceptor(String logTag) {
    }

    @Override
    public BlockResponse process(BlockInvoker invoker) {
        tag=buildKey(invoker.call());
        BlockCall call = invoker.call();
        BlockRequest request = invoker.getRequest();

        Logger2 debugLogger=invoker.call().getFileTask().getLogger();


        int index=request.getIndex2();
        String requestTag=request.getTag();

        // Holds the block's end position, used as the inclusive last byte; position 300 with end
        // 999 gives bytes=300-999.
        long start = request.getEndPos2();
        long pos = call.getCurrentPos();

        Map<String, String> range = new HashMap<String, String>();
        if (-1 == request.getEndPos2()) {
            range.put("RANGE", "bytes=" + pos + "-");
        } else {
            range.put("RANGE", "bytes=" + pos + "-" + start);
        }
        debugLogger.w(tag, "download client range:" +range.get("RANGE") + "#" + request);
        // 设置请求区间
        request.getHeaders().putAll(range);

        BlockResponse response = invoker.onSuccess(request);
        if (response!=null&&response.getStatus() == BlockResponse.Status.OK&&(response.getResponseCode()==200||response.getResponseCode()==206)) {
            // 检查response结果
            Map<String, String> headers = new HashMap<String, String>();
            Map<String, String> responseHeaders = response.getHeadersOrEmpty();
            // Lowercasing lets the lookups below ignore the server's header case; if two keys
            // differ only in case, whichever comes later in iteration wins.
            for (String key : responseHeaders.keySet()) {
                if (StringUtils.isEmpty(key)){
                  continue;
                }
                headers.put(key.toLowerCase(), responseHeaders.get(key));
            }
            // 不支持 "Transfer-Encoding: chunked"，如果是此类型，则舍弃
            String chuck = headers.get("transfer-encoding");
            if ("chunked".equals(chuck)) {
                return call.makeConnectFailed(response, new ChunkedEncodingException());
            }
            // Only when the expected host lacks &m=, an m value in the response message is
            // reported as a changed MD5, and an hm value replaces the task's request URL.
            if(!request.getExpectedHost().contains("&m=")) {
                String responseMessage = response.getResponseMessage();
                String MParam_MD5 = UrlUtils.getUrlParam(responseMessage, "m");
                String HMParam_url = UrlUtils.getUrlParam(responseMessage, "hm");
                if (!StringUtils.isEmpty(MParam_MD5)) {
                    call.getFileTask().onMd5Changed(MParam_MD5);
                }
                if (!StringUtils.isEmpty(HMParam_url)) {
                    call.getFileTask().updateRequestUrl(HMParam_url);
                }
            }
            long con = 0;
            String contentLength = headers.get("content-range");
            debugLogger.w(tag, "download server range:" +contentLength + "#" + index + "#" + requestTag +", network : " + response.getNetworkType());
            if (!StringUtils.isEmpty(contentLength)) {
                Matcher matcher = contentRangePattern.matcher(contentLength);
                if (matcher.matches()) {
                    // Only the total after the slash is used; a header that does not match the
                    // pattern leaves con at 0 and fails the check below.
                    con = Long.valueOf(matcher.group(2));
                }
            } else {
                // Only block 0 with no stored bytes may fall back to Content-Length; other requests
                // need Content-Range because they start mid-file.
                if (index != 0 || pos != 0) {
                    debugLogger.w(tag,"download range not support#"+index);
                    return call.makeConnectFailed(response, new ContentRangeNotSupportException(
                            contentLength+"",
                            response.getResponseMessage(),
                            response.getNetworkType()));
                } else {
                    contentLength = headers.get("content-length");
                    debugLogger.d(tag, "download contentLength:" +contentLength + "#" + index);
                    if (!StringUtils.isEmpty(contentLength)) {
                        con = Long.valueOf(contentLength);
                    }
                }
            }
            if(con<=0){
                return call.makeConnectFailed(response,new ContentLengthException(con,response.getResponseMessage()));
            }
            // The new size is stored before failing, so a later attempt that reports the same size
            // passes this check. For example, a stored 1000 and a server size of 1200 set 1200,
            // then fail with ContentLengthChangeException.
            if (index == 0 && invoker.call().getCurrentPos() == 0L && (invoker.call().getFileTask().getTotalLength() != con)) {
                // 第一区段，并且还没下载数据也就是第一区段，如果第一次所拿到content-length与文件size不一样需要返回异常
                invoker.call().getFileTask().setTotalLength(con);
                return invoker.call().makeConnectFailed(response,new ContentLengthChangeException(con,response.getResponseMessage()));
            }
        }
        return response;
    }

    @Override
    public String name() {
        return "header";
    }
}
