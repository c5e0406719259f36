/*
 * Each step receives a chain placed at its position. proceed runs the remaining steps with the
 * request it is given, and call returns the owning FileCall.
 */
package app.download.interceptor;

import com.nearme.thor.core.file.FileCall;
import com.nearme.thor.core.file.FileRequest;
import com.nearme.thor.core.file.FileResponse;

/**
 * A step of a file call (retry, checks, split, download): it gets the chain and either answers or
 * passes the request on with proceed.
 */
public interface Interceptor {

    FileResponse intercept(InterceptorChain chain) throws Exception;

    interface InterceptorChain {
        FileRequest getRequest();

        FileResponse proceed(FileRequest request) throws Exception;

        FileCall call();
    }
}
