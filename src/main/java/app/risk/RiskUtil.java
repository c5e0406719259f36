/*
 * Answers and caches whether gzip is supported by reading the meta-data of a platform package
 * through PackageManager.
 */
package app.risk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.nearme.common.util.AppUtil;

import app.common.util.AppLog;
import settings.SettingsHelper;

public class RiskUtil {
    private static Boolean mSupportGzip;
    public static boolean isSupportGzip() {
        if (mSupportGzip != null) {
            AppLog.debug("RiskUtil", "isSupportGzip = " + mSupportGzip);
            return mSupportGzip;
        }

        try {
            Context context = AppUtil.getAppContext();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo("com.oplus.appplatform",
                    PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                // Support means the meta-data holds the notSupportMigrateSettings key. Without
                // support, any stored risk data string is blanked in settings, and this happens
                // only on the call that fills the cache.
                mSupportGzip = metaData.containsKey("notSupportMigrateSettings");

                if (!mSupportGzip) {
                    String appDetailRiskData = SettingsHelper.getString(AppUtil.getAppContext(), "install_app_detail_risk_data");
                    if (!TextUtils.isEmpty(appDetailRiskData)) {
                        SettingsHelper.putString(AppUtil.getAppContext(), "install_app_detail_risk_data", "");
                    }
                }
            }
        } catch (Throwable e) {
            AppLog.warn("RiskUtil", e.getMessage());
        }

        // When an exception was caught, for example because the package is absent, or when
        // metaData was null, the cache stays null. The method then reports false and checks again
        // on the next call.
        AppLog.debug("RiskUtil", "isSupportGzip = " + mSupportGzip);
        return mSupportGzip != null && mSupportGzip;
    }
}
