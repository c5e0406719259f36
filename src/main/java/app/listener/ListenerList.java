/*
 * A thread-safe list of result listeners that is itself a result listener, so one object can stand
 * in for many. Each callback reads the array from toArrayOrNull and calls the same method on every
 * element in array order. When that array is null it does nothing.
 */
package app.listener;

import androidx.annotation.NonNull;

import collections.ThreadSafeList;

public class ListenerList<Request, Response> extends ThreadSafeList<ResultListener<Request, Response>>
        implements ResultListener<Request, Response> {

    @Override
    public void onStart(@NonNull Request request) {
        // A listener that throws ends the loop, so the listeners after it miss this callback.
        Object[] arr = toArrayOrNull();
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                // The cast is unchecked; the elements are taken to be ResultListeners because that
                // is the list's element type.
                ResultListener<Request, Response> listener =
                        (ResultListener<Request, Response>) arr[i];
                listener.onStart(request);
            }
        }
    }

    @Override
    public void onSuccess(@NonNull Request request, @NonNull Response response) {
        Object[] arr = toArrayOrNull();
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                ResultListener<Request, Response> listener =
                        (ResultListener<Request, Response>) arr[i];
                listener.onSuccess(request, response);
            }
        }
    }

    @Override
    public void onFailure(@NonNull Request request, @NonNull Response response) {
        Object[] arr = toArrayOrNull();
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                ResultListener<Request, Response> listener =
                        (ResultListener<Request, Response>) arr[i];
                listener.onFailure(request, response);
            }
        }
    }

    @Override
    public void onFinish(@NonNull Request request, @NonNull Response response) {
        Object[] arr = toArrayOrNull();
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                ResultListener<Request, Response> listener =
                        (ResultListener<Request, Response>) arr[i];
                listener.onFinish(request, response);
            }
        }
    }
}
