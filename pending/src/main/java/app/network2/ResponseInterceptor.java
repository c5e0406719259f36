/*
 * A RequestListener that is also handed a response through interceptResponse and returns a
 * boolean.
 */
package app.network2;

import com.nearme.network.internal.Request;
import com.nearme.okhttp3.y_2;

public interface ResponseInterceptor extends RequestListener {

    boolean interceptResponse(Request request, y_2 response);

}
