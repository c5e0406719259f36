/*
 * Receives info and error messages, each as a tag and a text.
 */
package accountconfig;

public interface LogCallback {
    void onInfo(String tag, String message);
    void onError(String tag, String message);
}
