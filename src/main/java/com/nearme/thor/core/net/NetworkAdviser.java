/*
 * Keeps one NetworkState per network type in a concurrent map, written through updateNetworkState
 * or its alias setNetworkState and read to choose a link. A type with no recorded state counts as
 * usable, so until a failure is reported everything goes to NETWORK_DEFAULT. chooseNetwork ignores
 * its task, request and call and returns getPreferredNetworkType.
 */
package com.nearme.thor.core.net;

import com.nearme.thor.core.api.connection.http.IHttpStack;
import com.nearme.thor.core.block.BlockCall;
import com.nearme.thor.core.file.FileDownloadTask;
import com.nearme.thor.core.file.FileRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger2;

/**
 * Remembers how each network link fared for a file call and picks the link for the next block:
 * the default link unless it was found unusable and another one worked.
 */
public class NetworkAdviser {

    public enum NetworkState {
        OK,
        NO_AVAILABLE,
        NEED_LOGIN,
        CONTENT_RANGE_NOT_SUPPORT,
        CONNECT_ERROR
    }

    private final Logger2 logger;
    private final Map<IHttpStack.NetworkType, NetworkState> states = new ConcurrentHashMap<>();

    public NetworkAdviser(Logger2 logger) {
        this.logger = logger;
    }

    public void updateNetworkState(IHttpStack.NetworkType type, NetworkState state) {
        // A null type or state is dropped, since ConcurrentHashMap takes no null keys or values; a
        // later report for the same type replaces the earlier one.
        if (type == null || state == null) {
            return;
        }
        states.put(type, state);
        if (logger != null) {
            logger.d("NetworkAdviser", type + " -> " + state);
        }
    }

    public void setNetworkState(IHttpStack.NetworkType type, NetworkState state) {
        updateNetworkState(type, state);
    }

    /**
     * Returns null when nothing was reported for the type.
     */
    public NetworkState getNetworkState(IHttpStack.NetworkType type) {
        return states.get(type);
    }

    private boolean usable(IHttpStack.NetworkType type) {
        NetworkState state = states.get(type);
        // An unknown (null) state counts as usable, while any failure state such as NEED_LOGIN
        // does not.
        return state == null || state == NetworkState.OK;
    }

    /**
     * The default link while it is usable; otherwise the first other link known to work; the
     * default link when none is.
     */
    public IHttpStack.NetworkType getPreferredNetworkType() {
        if (usable(IHttpStack.NetworkType.NETWORK_DEFAULT)) {
            return IHttpStack.NetworkType.NETWORK_DEFAULT;
        }
        // NETWORK_DEFAULT cannot match here, since it failed the check above. ConcurrentHashMap
        // has no fixed iteration order, so when several links are OK the one picked is not fixed.
        // Example: default at NEED_LOGIN and one other type at OK returns that type.
        for (Map.Entry<IHttpStack.NetworkType, NetworkState> entry : states.entrySet()) {
            if (entry.getValue() == NetworkState.OK) {
                return entry.getKey();
            }
        }
        // Falls back to the default even though it was marked unusable, so a caller always gets a
        // type.
        return IHttpStack.NetworkType.NETWORK_DEFAULT;
    }

    public IHttpStack.NetworkType chooseNetwork(FileDownloadTask task, FileRequest request, BlockCall call) {
        return getPreferredNetworkType();
    }
}
