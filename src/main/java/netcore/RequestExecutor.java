/*
 * Single-method contract: one request goes in, its parsed value comes out, and failures arrive as
 * BaseDALException.
 */
package netcore;

import com.nearme.network.exception.BaseDALException;
import com.nearme.network.internal.BaseRequest;

/**
 * Runs a request to its parsed result.
 */
public interface RequestExecutor<T> {

    T execute(BaseRequest<T> request) throws BaseDALException;
}
