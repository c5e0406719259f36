/*
 * Three-stage hook on a request and response; each stage returns the response that the next step
 * should use.
 */
package app.chain;

import androidx.annotation.NonNull;

public interface Processor<Request, Response> {

    @NonNull
    Response preprocess(@NonNull Request request, @NonNull Response response);

    @NonNull
    Response transform(@NonNull Request request, @NonNull Response response);

    @NonNull
    Response postprocess(@NonNull Request request, @NonNull Response response);

}
