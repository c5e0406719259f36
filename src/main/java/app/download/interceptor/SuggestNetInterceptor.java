/*
 * Feeds block outcomes into the task's NetworkAdviser and picks the network a block should use
 * next. process runs invoker.onSuccess; on success it marks the response's network OK and updates
 * the task's channel type, and otherwise it marks that network CONNECT_ERROR and stamps a newly
 * chosen network onto the response's stat. check runs invoker.onFailure. A FETCH_FAIL records
 * login or range problems with the adviser and stamps a newly chosen network, while other
 * responses may become SPEED_RACING when trySwitchNetwork finds a different available network.
 * switchCount and networkType persist across calls on the instance, which caps switches at ten.
 */
package app.download.interceptor;

import blockcall.BlockFilter;
import blockcall.BlockInvoker;
import blockcall.BlockStep;
import tellaren.BlockKeyBuilder;
import com.nearme.thor.core.api.connection.INetStateProvider;
import com.nearme.thor.core.api.connection.http.IHttpStack;
import com.nearme.thor.core.api.exception.ContentRangeNotSupportException;
import com.nearme.thor.core.api.exception.DownloadException;
import com.nearme.thor.core.api.exception.WifiNeedLoginException;
import com.nearme.thor.core.block.BlockCall;
import com.nearme.thor.core.block.BlockRequest;
import com.nearme.thor.core.block.BlockResponse;
import com.nearme.thor.core.file.DownloadEngine;
import com.nearme.thor.core.file.FileCall;
import com.nearme.thor.core.file.FileDownloadTask;
import com.nearme.thor.core.file.FileRequest;
import com.nearme.thor.core.net.NetworkAdviser;
import logging.Logger2;
import app.download5.BlockStat;

public class SuggestNetInterceptor extends BlockKeyBuilder implements BlockStep, BlockFilter {

    private final NetworkAdviser adviser;
    private final FileRequest request;
    private final Logger2 logger;
    private final INetStateProvider netStateProvider;
    private final DownloadEngine config;
    private final FileDownloadTask downloadFile;
    private String tag = "suggestNet";
    /**
     * Counts successful switches; trySwitchNetwork stops switching once the count reaches 10.
     */
    private int switchCount;
    /**
     * Holds the network chosen by the last successful trySwitchNetwork, which check then reads
     * back.
     */
    private IHttpStack.NetworkType networkType = IHttpStack.NetworkType.NETWORK_DEFAULT;
    private final BlockCall chain;

    public SuggestNetInterceptor(FileDownloadTask downloadFile, BlockCall chain) {
        FileCall context = downloadFile.getContext();
        this.config = context.getEngine();
        this.adviser = context.getNetworkAdviser();
        this.request = context.getRequest();
        this.logger = context.getEngine().getDebugLogger();
        this.netStateProvider = config.getNetStateProvider();
        this.chain = chain;
        this.downloadFile = downloadFile;
    }

    private Logger2 getLogger() {
        return logger;
    }

    /**
     * A network that is not AVAILIBLE is also reported to the adviser as NO_AVAILABLE before this
     * returns false.
     */
    private boolean checkNetwork(IHttpStack.NetworkType type) {
        boolean result = netStateProvider.getState(type) == INetStateProvider.State.AVAILIBLE;
        if (!result) {
            getAdviser().updateNetworkState(type, NetworkAdviser.NetworkState.NO_AVAILABLE);
        }
        return result;
    }


    private NetworkAdviser getAdviser() {
        return adviser;
    }

    /**
     * Mutates the stat in place, using the response's suggest address if present and otherwise the
     * call's address, so the call's own stat can change.
     */
    private BlockStat markNetworkType(BlockResponse resp, IHttpStack.NetworkType networkType, BlockInvoker invoker) {
        BlockStat addr = resp.getSuggestAddress();
        if (addr != null) {
            addr.setNetworkType(networkType);
        } else {
            addr = invoker.call().getAddress();
            addr.setNetworkType(networkType);
        }
        return addr;
    }

    private boolean trySwitchNetwork(BlockStat stat, BlockRequest blockRequest, BlockCall invoker) {
        // No switch happens while other blocks are still queued on the task, or when there is no
        // stat to compare against.
        if (stat == null || !downloadFile.isDownloadQueueEmpty()) {
            return false;
        }
        // At most ten switches are allowed, and a stat on the default network qualifies only for a
        // multi-net request.
        if (switchCount < 10 && (stat.getNetworkType() != IHttpStack.NetworkType.NETWORK_DEFAULT || supportsResume())) {
            IHttpStack.NetworkType networkType = getAdviser().chooseNetwork(downloadFile, request, invoker);
            final int index = blockRequest.getIndex2();
            // Switches only when the engine config enables it, the advised network differs from
            // the current one, and checkNetwork finds it available.
            if (config.getConfig().isNetworkSwitchEnabled() && !(networkType == stat.getNetworkType()) && checkNetwork(networkType)) {
                getLogger().debug(tag, "change network for " + index + "#" + request.getId() + " old : "+stat + " new: "+ networkType);
                switchCount++;
                this.networkType = networkType;
                return true;
            }
        }
        return false;
    }

    private boolean supportsResume() {
        return request.isMultiNet();
    }

    private IHttpStack.NetworkType selectNetwork() {
        // Uses the call passed to the constructor, not the invoker's current call.
        return getAdviser().chooseNetwork(downloadFile, request, chain);
    }

    /**
     * 网络错误时切换网络重新下载
     */
    @Override
    public BlockResponse check(BlockInvoker invoker) {
        BlockResponse response = invoker.onFailure(invoker.getRequest());
        if (response != null) {
            IHttpStack.NetworkType networkType;
            if (response.getStatus() == BlockResponse.Status.FETCH_FAIL) {
                final DownloadException err = response.getError();
                NetworkAdviser.NetworkState networkState = null;
                if (err instanceof WifiNeedLoginException) {
                    networkState = NetworkAdviser.NetworkState.NEED_LOGIN;
                } else if (err instanceof ContentRangeNotSupportException) {
                    networkState = NetworkAdviser.NetworkState.CONTENT_RANGE_NOT_SUPPORT;
                }
                if (networkState != null) {
                    // Prefers the network type on the response and falls back to the request's
                    // type.
                    if (response.getNetworkType() != null) {
                        getAdviser().updateNetworkState(response.getNetworkType(), networkState);
                    } else {
                        getAdviser().updateNetworkState(invoker.getRequest().getNetworkType(), networkState);
                    }
                }
                // Every fetch failure gets a newly chosen network, even when the error matched
                // neither exception.
                networkType = selectNetwork();
                return BlockResponse.toBuilder(response).setStat(markNetworkType(response, networkType, invoker)).build();
            } else if (trySwitchNetwork(response.getConnectAddress(), invoker.getRequest(), invoker.call())) {
                networkType = this.networkType;
                // The response is rebuilt with status SPEED_RACING and a stat stamped with the
                // switched type.
                return BlockResponse.toBuilder(response).setStat(markNetworkType(response, networkType, invoker)).setStatus(BlockResponse.Status.SPEED_RACING).build();
            }
        }
        return response;
    }

    @Override
    public BlockResponse process(BlockInvoker invoker) {
        tag = buildKey(invoker.call());
        BlockResponse response = invoker.onSuccess(invoker.getRequest());
        if (response != null) {
            if (response.getStatus() == BlockResponse.Status.OK) {
                getAdviser().updateNetworkState(response.getNetworkType(), NetworkAdviser.NetworkState.OK);
                downloadFile.updateNetChannelType(response.getNetworkType());
            } else {
                // Any non-OK status, not only connect failures, marks the network CONNECT_ERROR.
                getAdviser().updateNetworkState(response.getNetworkType(), NetworkAdviser.NetworkState.CONNECT_ERROR);
                IHttpStack.NetworkType networkType = selectNetwork();
                response = BlockResponse.toBuilder(response).setStat(markNetworkType(response, networkType, invoker)).build();
            }
        }

        return response;
    }

    @Override
    public String name() {
        return "suggestNet";
    }
}
