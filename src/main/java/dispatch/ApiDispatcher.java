/*
 * Singleton that turns IPC API requests into tasks through a pluggable factory. The instance is
 * created when InstanceHolder is first loaded. dispatch delegates to whatever factory setFactory
 * last stored.
 */
package dispatch;

import android.content.Context;

import app.ipc2.ApiResultCallback;
import com.heytap.cdotech.ipc.model.ApiRequest;

/**
 * 描述: 处理接口
 */

public class ApiDispatcher {
    private ApiFactory factory;

    private static final class InstanceHolder {
        public static final ApiDispatcher INSTANCE = new ApiDispatcher();
    }
    public static ApiDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ApiTask dispatch(Context context, ApiRequest request, ApiResultCallback listener) {
        // Returns null until setFactory has been given a non-null factory.
        return factory == null ? null : factory.create(context, request, listener);
    }

    public void setFactory(ApiFactory factory) {
        this.factory = factory;
    }

    public interface ApiFactory {
        ApiTask create(Context context, ApiRequest request, ApiResultCallback listener);
    }
}
