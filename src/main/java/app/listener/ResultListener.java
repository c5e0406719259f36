/*
 * Callbacks for a request's start, success, failure and finish, generic in request and response
 * types, with all arguments marked non-null.
 */
package app.listener;

import androidx.annotation.NonNull;

public interface ResultListener<Request, Response> {

  void onStart(@NonNull Request request);

  void onSuccess(@NonNull Request request, @NonNull Response response);

  void onFailure(@NonNull Request request, @NonNull Response response);

  void onFinish(@NonNull Request request, @NonNull Response response);

}
