/*
 * Calls onFailure with the unchanged request. That runs the next fetch step or, when this is the
 * last one, returns the invoker's stored response.
 */
package app.download.interceptor;

import com.nearme.thor.core.block.BlockResponse;

import blockcall.BlockFilter;
import blockcall.BlockInvoker;

/**
 * Fetch step that adds nothing: it passes the request on to the writer.
 */
public class DefaultInterceptor implements BlockFilter {
    @Override
    public BlockResponse check(BlockInvoker invoker) {
        return invoker.onFailure(invoker.getRequest());
    }
}
