/*
 * Base for tasks that handle one API request. The constructor stores the context, request and
 * callback, and pre-builds a result carrying the request's requestCode and seq. That lets the
 * result a subclass produces in execute be matched back to its request.
 */
package dispatch;

import android.content.Context;

import app.ipc2.ApiResultCallback;
import com.heytap.cdotech.ipc.model.ApiRequest;
import com.heytap.cdotech.ipc.model.ApiResult;

public abstract class ApiTask {
    protected Context context;
    protected ApiRequest request;
    protected ApiResult result;
    protected ApiResultCallback listener;

    public ApiTask(Context context, ApiRequest request, ApiResultCallback listener) {
        this.context = context;
        this.request = request;
        // The request must not be null, because buildResult reads its fields.
        result = buildResult(request);
        this.listener = listener;
    }

    private ApiResult buildResult(ApiRequest request) {
        ApiResult tmpResult = new ApiResult();
        tmpResult.requestCode = request.requestCode;
        tmpResult.seq = request.seq;
        return tmpResult;
    }

    public abstract void execute();
}
