/*
 * Logs the TransactionExecutor it receives as a warning when the app is debuggable and makes no
 * other change to it.
 */
package app.appdetail.init;

import android.util.Log;

import com.heytap.cdo.component.annotation.ServiceInitializer;
import com.nearme.common.util.AppUtil;

import network.TransactionExecutor;

/**
 * Name: LoggingServiceInitializer
 * <p>
 * Desc: 使用注解的方法注册服务的初始化
 */
@ServiceInitializer(initInterface = TransactionExecutor.class)
public class LoggingServiceInitializer implements f5.b_2<TransactionExecutor> {

    /**
     * Release builds skip the log, so this method does nothing for them.
     */
    @Override
    public void a(TransactionExecutor service) {
        if (AppUtil.isDebuggable(AppUtil.getAppContext())) {
            Log.w("appdetail_init", "IServiceInitializer: " + service);
        }
    }
}
