/*
 * Callback interface whose single method hands raw bytes to a listener.
 */
package app.callback;

/**
 * 数据返回监听接口
 *
 */
public interface DataCallback {

    void onData(byte[] data);

}
