/*
 * Opens the block's connection and records where it actually landed. process stores the expected
 * address on the call and runs the request's connection. On IOException it records the failure
 * against the expected address's csp, apn and ip with result code -1, and answers CONNECT_FAIL. On
 * success it builds a BlockStat from the host without the mc parameter plus the response URL, IP
 * and redirects, stores it as the call's current address and records the result code. It calls no
 * further step and builds the reply itself.
 */
package app.download.interceptor;

import blockcall.BlockInvoker;
import blockcall.BlockStep;
import tellaren.BlockKeyBuilder;
import com.nearme.thor.core.api.connection.http.HttpResponse;
import com.nearme.thor.core.api.exception.DownloadException;
import com.nearme.thor.core.block.BlockRequest;
import com.nearme.thor.core.block.BlockResponse;
import core.util.LogManager;
import core.util.MultiChannelUtil;
import app.download5.BlockStat;
import app.download5.ConnectionResponse;

import java.io.IOException;
import java.util.Map;

public class ConnectInterceptor extends BlockKeyBuilder implements BlockStep {

    private String tag = "connect";


    public ConnectInterceptor(String logTag) {
    }

    @Override
    public BlockResponse process(BlockInvoker invoker) {
        tag = buildKey(invoker.call());

        BlockRequest request = invoker.getRequest();
        invoker.call().setExpectedAddress(request.getExpectedAddress());
        LogManager.logWarning(tag, "expected address " + request.getExpectedAddress());
        ConnectionResponse connection = null;
        try {
            connection = request.getConnection().execute(invoker, request);
        } catch (IOException e) {
            e.printStackTrace();
            //连接失败
            DownloadException exception = new DownloadException(e);
            // The failure path reads csp, apn and ip from the expected address, so requests
            // reaching this step must carry one.
            BlockStat address = request.getExpectedAddress();
            String preselectCsp = address.getCsp();
            String preselectApn = address.getApn();
            String preselectIpAddress = address.getIp();
            invoker.call().getTaskManager().getStatistics().getConnectRecorder().record(request.getTag(), preselectCsp, preselectApn, preselectIpAddress, -1, e);
            return BlockResponse.builder()
                    .request(request)
                    .status(BlockResponse.Status.CONNECT_FAIL)
                    .error(exception)
                    .build();
        }
        // 连接成功，需要记录当前真实的连接实体
        BlockStat address = null;
        // With no HTTP response, address stays null: the reply is still OK but carries a null
        // address, and the call's current address is left as it was.
        if (connection.getHttpResponse() != null) {
            HttpResponse httpResponse = connection.getHttpResponse();
            address = new BlockStat(MultiChannelUtil.removeMcParam(request.getExpectedHost()), httpResponse.getUrl(),
                    httpResponse.getIp(), httpResponse.getRedirects());
            address.setNetworkType(httpResponse.getNetworkType());
            // The redirect count comes from the extra headers and is cast to String, so that entry
            // must hold a String or null.
            address.setRedirectCount((String) httpResponse.getExtraHeaders().get("redirectCount"));
            Map<String, String> responseHeaders = httpResponse.getHeaders();
            if (responseHeaders != null) {
                address.setIpSource(responseHeaders.get("X-IP-Source"));
            }
            if(request.getExpectedAddress()!=null) {
                // The channel is taken from the expected address rather than from the response.
                address.setChannel(request.getExpectedAddress().getChannel());
            }
            invoker.call().setCurrentAddress(address);
            invoker.call().getTaskManager().getStatistics().getConnectRecorder().record(request.getTag(), address.getCsp(), address.getApn(),
                    address.getIp(), connection.getResultCode(), null);
        }
        LogManager.logWarning(tag, "download real address : " + address);
        // 连接成功
        return BlockResponse.builder().connection(connection).status(BlockResponse.Status.OK).request(request).address(address).build();
    }

    @Override
    public String name() {
        return "connect";
    }
}
