/*
 * Receives start, then success with a typed result or an error, for one URL.
 */
package app.imageloader;

public interface LoadCallback<T> {

    void onStart(String url);

    void onSuccess(String url, T result);

    void onError(String url, Exception e);
}
