/*
 * Receives a request's BaseDALException; an implementation may throw one in turn.
 */
package app.network2;

import com.nearme.network.exception.BaseDALException;
import com.nearme.network.internal.Request;

public interface ErrorHandler {

    void onError(Request request, BaseDALException error) throws BaseDALException;

}
