/*
 * Delivers an ApiResult to the DataCallback stored under its seq. A null result or a seq with no
 * stored callback does nothing.
 */
package ipc;

import android.util.LongSparseArray;

import app.callback.DataCallback;
import app.ipc2.ResultCallback;

import com.heytap.cdotech.ipc.model.ApiResult;

/**
 * 分发服务返回的结果到对应的客户端，这样每个客户端的请求和result是一一对应的.
 *
 */
public class ResultDispatcher {

    private ResultCallback resultCallback = null;
    private LongSparseArray<DataCallback> pendingCallbacks = new LongSparseArray<>();

    /**
     * 根据seq，查找pendingCallbacks，是否有对应的DataCallback.
     * 如果有查找到，则调用并移除
     */
    public void onResult(ApiResult result) {
        if (result == null)
            return;
        long seq = result.seq;
        DataCallback callback = pendingCallbacks.get(seq);
        if (null != callback) {
            callback.onData(result.params);
            // Removed only after onData returns, so if onData throws, the entry stays in the map.
            pendingCallbacks.remove(seq);
        }
    }
}
