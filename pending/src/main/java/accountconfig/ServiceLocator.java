/*
 * Singleton front for service lookup. init passes the log callback, context, config and
 * interceptors to GuideUtil and sets the debug flag and auth values on RequestAuthConfig;
 * getService forwards the class to GuideUtil.
 */
package accountconfig;

import android.content.Context;

import com.oplus.account.netrequest.intercepter.RequestAuthConfig;

import java.util.List;

import okhttp3.Interceptor;

import accountutil.AcLog;

public class ServiceLocator {

    private static class SingletonHolder {
        private static ServiceLocator instance = new ServiceLocator();
    }

    private ServiceLocator() {

    }

    public static ServiceLocator getInstance() {
        return SingletonHolder.instance;
    }




    public <T> T getService(Class<T> cls) {
        return GuideUtil.getInstance().getService(cls);
    }

    public void init(Context context, ConfigParams configParams, boolean enableDebug, List<Interceptor> interceptors, LogCallback logCallback) {
        AcLog.setCallback(logCallback);
        GuideUtil.getInstance().setContext(context);
        GuideUtil.getInstance().setConfigParams(configParams);
        GuideUtil.getInstance().setInterceptors(interceptors);
        RequestAuthConfig.setDebug(enableDebug);
        // 设置账号系统鉴权信息
        if (configParams != null) {
            RequestAuthConfig.setAppId(configParams.appId);
            RequestAuthConfig.setAppSecret(configParams.appSecret);
        }
    }
}
