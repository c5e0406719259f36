/*
 * Prepares the INetRequestEngine it is given. It first sets JVM system properties, then fills a
 * NetWorkConfig, registers that config with NetAppUtil, and finally sets a header interceptor, the
 * app version name and a default MIME type on the engine itself.
 */
package app.appdetail.init;

import android.content.Context;
import android.util.Log;

import com.heytap.cdo.component.annotation.ServiceInitializer;
import com.nearme.common.util.AppUtil;
import com.nearme.network.INetRequestEngine;
import com.nearme.network.util.NetAppUtil;

import app.appeal.EnvConfig;
import app.appeal.HeaderInterceptor;
import app.network.config.NetWorkConfig;

/**
 * Name: NetworkInitializer
 * <p>
 * Desc: 网络请求的关键参数的初始化
 */
@ServiceInitializer(initInterface = INetRequestEngine.class)
public class NetworkInitializer implements f5.b_2<INetRequestEngine> {
    @Override
    public void a(INetRequestEngine service) {
        if (AppUtil.isDebuggable(AppUtil.getAppContext())) {
            Log.w("appdetail_init", "IServiceInitializer: " + service);
        }

        /**
         * For morph library
         */
        System.setProperty("MORPH_NON_FINAL_POJOS_ANDROID", "true");

        Context context = AppUtil.getAppContext();
        // Switches off TLS 1.3, HTTPDNS, public DNS and net statistics, and switches on the custom
        // Conscrypt provider.
        NetWorkConfig config = new NetWorkConfig();
        config.setDisableTls13(true);
        config.setNeedHttpdns(false);
        config.setUsePublicDns(false);
        config.setCustomConscrypt(true);

        config.setNetStat(false);

        /**
         * 正式环境且非debug包时开启https检查
         */
        boolean httpsCheck = EnvConfig.isProduction() && !AppUtil.isDebuggable(AppUtil.getAppContext());
        // The same flag is published as a system property and stored in the config, so both
        // readers see one value: a production release build gives "true", and a debug build or any
        // non-production environment gives "false".
        System.setProperty("HTTPS_CHECK", httpsCheck ? "true" : "false");

        config.setEnableHttpsCheck(httpsCheck);

        // Debug logging follows the same debuggable check used for the warning above.
        config.setEnableDebugLog(AppUtil.isDebuggable(context));

        // Registered after every setter has run, so the listener receives the finished config.
        NetAppUtil.setNetListener(config);
        service.setInterceptor(new HeaderInterceptor());
        service.setAppVersion(AppUtil.getAppVersionName(context));
        // 设置默认的数据格式
        service.setDefaultMimeType("application/x2-protostuff; charset=UTF-8");
    }

}
