/*
 * Turns a block request into a multi-channel probe. When multi-channel download is on and the file
 * task has no address list yet, process sends the request once with the multi-channel parameter
 * added to the host. It reads a redirect reply into a channel list stored on the file task, then
 * resends the request to the address the task gives this block. check runs after the downstream
 * filters: on an OK reply to a retried call, it compares the call's limiter channel with the
 * channel actually used, and asks for a speed-racing switch when they differ. The tag field is
 * rebuilt from the call on each process call and used for logging.
 */
package app.download.interceptor;

import blockcall.BlockFilter;
import blockcall.BlockInvoker;
import blockcall.BlockStep;
import tellaren.BlockKeyBuilder;
import com.nearme.thor.core.api.connection.http.HttpResponse;
import com.nearme.thor.core.block.BlockRequest;
import com.nearme.thor.core.block.BlockResponse;
import app.channel.Channel;
import app.channel.ChannelConfig;
import app.util.StringUtils;
import core.util.LogManager;
import core.util.MultiChannelUtil;
import app.download5.BlockStat;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class CdnChannelInterceptor extends BlockKeyBuilder implements BlockStep,BlockFilter {

    private String tag="";

    public CdnChannelInterceptor() {

    }

    /**
     * Builds a ChannelConfig only when MultiChannelUtil judges the status code, location header
     * and c_type header to be a channel redirect, and both location and type are non-empty. The
     * first channel carries the c_csp value, the type and the redirect URL. If a c_bak header is
     * present, a second channel gets the same URL with its host text replaced by the c_bak value;
     * for example, a location on host a with c_bak b yields a second URL on host b.
     */
    private void handle302Redirect(BlockResponse response, BlockInvoker chain) {
        if (response != null && response.getResponse() != null) {
            HttpResponse httpResponse = response.getResponse().getHttpResponse();
            if (httpResponse != null) {
                int statusCode = httpResponse.getStatusCode();
                String location = httpResponse.getHeaders().get("location");
                String type = httpResponse.getHeaders().get("c_type");
                if (MultiChannelUtil.isRedirectChannel(statusCode, location, type)) {
                    String csp = httpResponse.getHeaders().get("c_csp");
                    String backHost = httpResponse.getHeaders().get("c_bak");
                    chain.call().getTaskManager().getLogger().d(tag, chain.getRequest().getTag() + " #happen 302, channelType:" + type + ", csp:" + csp + ", backHost:" + backHost);
                    if (!StringUtils.isEmpty(location) && !StringUtils.isEmpty(type)) {
                        ChannelConfig config = new ChannelConfig();
                        // The channel count comes from the task manager's config, not from the
                        // reply.
                        config.setCount(chain.call().getTaskManager().getConfig().getChannelCount());

                        List<Channel> channels = new ArrayList<Channel>();
                        Channel mainChannel = new Channel();
                        mainChannel.setCsp(csp);
                        mainChannel.setType(type);
                        mainChannel.setUrl(location);
                        channels.add(mainChannel);
                        if (!StringUtils.isEmpty(backHost)) {
                            // URI.create throws on a malformed location; the exception is only
                            // logged, so the backup channel is dropped while the main channel is
                            // still stored.
                            try {
                                String oldHost = URI.create(location).getHost();
                                if (!StringUtils.isEmpty(oldHost)) {
                                    Channel channel = new Channel();
                                    location = location.replace(oldHost, backHost);
                                    channel.setUrl(location);
                                    channels.add(channel);
                                }
                            } catch (Exception e) {
                                LogManager.logWarning(tag, e.getMessage());
                            }
                        }
                        config.setChannels(channels);

                        // Storing the config makes getAddressList non-null. That makes process
                        // switch to the per-block address, and it stops later calls from probing
                        // again.
                        chain.call().getFileTask().setAddressList(config);
                    }
                }
            }
        }
    }

    /**
     * Passes the request down first and then inspects the result. The retrying flag is cleared, so
     * the comparison happens once per retry. A switch is suggested when a limiter exists and the
     * used channel is null or differs from it in csp or type; a null csp or type on the used
     * channel counts as matching. The suggested address is a BlockStat built from the limiter's
     * domain and tagged with the limiter channel.
     */
    @Override
    public BlockResponse check(BlockInvoker invoker) {
        BlockResponse response = invoker.onFailure(invoker.getRequest());
        if (response!=null&& response.getStatus() == BlockResponse.Status.OK && invoker.call().isRetrying()) {
            invoker.call().setRetrying(false);
            Channel limiter = invoker.call().getLimiter();
            Channel channel = invoker.call().getAddress().getChannel();
            if (limiter != null
                    && (channel == null || (channel.getCsp() != null && !channel.getCsp().equals(limiter.getCsp())) || (channel.getType() != null && !channel
                    .getType().equals(limiter.getType())))) {
                BlockStat blockStat =new BlockStat(limiter.getDomain(),null,null,null);
                blockStat.setChannel(limiter);
                return BlockResponse
                        .toBuilder(response)
                        .status(BlockResponse.Status.SPEED_RACING)
                        .suggestAddress(blockStat).build();
            }
        }
        return response;
    }

    @Override
    public BlockResponse process(BlockInvoker invoker) {
        tag = buildKey(invoker.call());
        // 对多渠道处理，以下几种情况也不能去进行多链接下载的处理：
        // 1.assignedHttp，指定的链接
        // 2.只存在启用了多渠道时才会继续
        // 3.已经存在复数地址
        // 4.地址存在动态多渠道地址
        // 5.给定了具体的次数运行
        BlockRequest request = invoker.getRequest();
        BlockStat address =null;
        // For a task assigned another address, the mc parameter is stripped from the host before
        // the checks below.
        String requestHost = invoker.getRequest().getExpectedHost();
        if (invoker.call().getFileTask().isAssignedOther()) {
            requestHost = MultiChannelUtil.removeMcParam(requestHost);
        }
        if (!invoker.call().getFileTask().isAssignedOther()&&invoker.call().getTaskManager().getConfig().isMultiChannelEnabled()
                && !requestHost.contains("&mc=1") && invoker.call().getFileTask().getAddressList() == null
                && !requestHost.contains("&times=")) {
            LogManager.logWarning(tag,"request multi channel");
            // The probe is a full downstream round trip on a copy of the request, whose address is
            // the host with the mc parameter appended.
            String host = MultiChannelUtil.appendMcParam(requestHost);
            address=new BlockStat(host,null,null,null);
            BlockResponse response = invoker.onSuccess(BlockRequest.toBuilder(request).setAddress(address).build());
            handle302Redirect(response, invoker);
            // When the redirect produced a channel list, the probe's reply is dropped and the
            // request is sent again to the address the file task assigns to this block's index.
            // Otherwise the probe's reply is returned as the block's result.
            if (invoker.call().getFileTask().getAddressList() != null) {
                address = invoker.call().getFileTask().getAddressRequest(request.getIndex2());
                return invoker.onSuccess(BlockRequest.toBuilder(request).setAddress(address).build());
            }
            return response;
        }
        // Any skipped case sends the request down unchanged.
        return invoker.onSuccess(request);
    }

    @Override
    public String name() {
        return "cdnChannel";
    }
}
