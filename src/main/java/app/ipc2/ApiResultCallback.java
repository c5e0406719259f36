package app.ipc2;

import com.heytap.cdotech.ipc.model.ApiResult;

/**
 * 回调
 */
public interface ApiResultCallback {
    /**
     * API调用后的结果
     */
    void onResult(ApiResult result);
}
