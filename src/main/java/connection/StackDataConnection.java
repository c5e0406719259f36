/*
 * Runs one block request through the HTTP stack taken from the invoker's call configuration and
 * wraps the result in a ConnectionResponse. When the request names an expected address, that
 * address supplies the network type and may redirect the fetch: a missing channel or provider code
 * "0" uses the address's direct URL and IP, while code "1" lets the channel listener rebuild the
 * URL.
 */
package connection;

import blockcall.BlockInvoker;
import app.channel.Channel;
import app.channel.ChannelListener;
import com.nearme.thor.core.api.connection.http.HttpResponse;
import com.nearme.thor.core.api.connection.http.IHttpStack;
import com.nearme.thor.core.block.BlockRequest;
import com.nearme.thor.core.connection.DataConnection;
import app.download5.BlockStat;
import app.download5.ConnectionResponse;
import core.util.LogManager;
import core.util.NetworkUtil2;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class StackDataConnection implements DataConnection {

    @Override
    public ConnectionResponse execute(BlockInvoker invoker, BlockRequest blockRequest) throws IOException {
        IHttpStack httpStack = invoker.call().getConfig().getHttpStack();
        ChannelListener channelListener = invoker.call().getConfig().getChannelListener();

        String expectedHost = blockRequest.getExpectedHost();
        IHttpStack.NetworkType networkType = blockRequest.getNetworkType();
        Map<String, String> headers = blockRequest.getHeaders();

        BlockStat expectedAddress = blockRequest.getExpectedAddress();

        // Stays null, sending no extra stack options, unless the direct-address branch below fills
        // it.
        Map<String, Object> options = null;

        // An expected address may override the network type and the target URL.
        if (expectedAddress != null) {
            networkType = expectedAddress.getNetworkType();

            Channel channel = expectedAddress.getChannel();
            // Any other provider code keeps the request's host, though the network type above has
            // still been replaced.
            if (channel == null || "0".equals(channel.getCsp())) {
                if (expectedAddress.hasDirectAddress()) {
                    try {
                        URI uri = new URI(expectedAddress.getUrl());
                        // Only a URL whose host is a name, not an IP literal, is rewritten: the
                        // fetch then targets the full expected URL and passes a StackAddress
                        // pairing that host name with the expected IP under the "address" option.
                        if (!NetworkUtil2.isIpAddress(uri.getHost())) {

                            expectedHost = expectedAddress.getUrl();
                            IHttpStack.StackAddress stackAddress = new IHttpStack.StackAddress(uri.getHost(), expectedAddress.getIp());

                            options = new HashMap<>();
                            options.put("address", stackAddress);

                            LogManager.logWarning(invoker.call().getTag(), "stackAddress : " + stackAddress);
                        }
                    } catch (URISyntaxException e) {
                        // A malformed URL is reported and skipped, leaving the original host and
                        // null options.
                        e.printStackTrace();
                    }
                }
            } else if ("1".equals(channel.getCsp()) && channelListener != null) {
                expectedHost = channelListener.buildUrl(expectedHost, channel);
            }
        }

        HttpResponse response = httpStack.fetch(expectedHost, headers, true, networkType, options);
        return new ConnectionResponse(response);
    }
}
