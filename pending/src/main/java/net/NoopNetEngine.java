/*
 * NetEngine that performs no request: execute returns null for every task and config, and release
 * does nothing.
 */
package net;

import android.content.Context;

import netcore.HttpResponse;
import netcore.NetEngine;
import netcore.RequestConfig;

/**
 * A no-op implementation of NetEngine.
 */
public class NoopNetEngine implements NetEngine {
    @Override
    public HttpResponse execute(Context context, long taskId, RequestConfig config) throws Exception {
        return null;
    }

    @Override
    public void release(long taskId) throws Exception {
    }
}
