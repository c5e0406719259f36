/*
 * Singleton that reports ad clicks and exposures. Construction picks a brand constant for the
 * device, then initialises STManager and AdMonitorManager with it and the app region. reportClick
 * and reportExpose check the AdModel, build a parameter map that includes the enterId last given
 * to setEnterId, add a dataType, and send an STManager event with the ad content as the package
 * argument. The URL methods pass non-empty lists to AdMonitor. Event exceptions are logged and, on
 * debuggable builds, shown as a toast.
 */
package ad;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nearme.common.util.AppUtil;
import com.nearme.common.util.DeviceUtil;
import com.nearme.common.util.ToastUtil;
import com.opos.acs.st.STManager;
import com.opos.monitor.api.AdMonitorManager;
import com.opos.monitor.own.api.AdMonitor;

import app.common.util.AppLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告管理类
 */
public class AdManager {
    private String enterId;

    private AdManager() {
        AppLog.info(TAG, "initAdManager");
        String brand;
        // Checked in order P, then R; a device matching neither is reported as brand O.
        if (DeviceUtil.isBrandP()) {
            brand = STManager.BRAND_OF_P;
        } else if (DeviceUtil.isBrandR()) {
            brand = STManager.BRAND_OF_R;
        } else {
            brand = STManager.BRAND_OF_O;
        }
        STManager.getInstance().init(AppUtil.getAppContext(), brand,  AppUtil.getRegion());
        AdMonitorManager.getInstance().init(AppUtil.getAppContext(),
                brand, AppUtil.getRegion(), null);
        if (AppUtil.isDebuggable(AppUtil.getAppContext())) {
            STManager.getInstance().enableDebugLog();
        }
    }

    /**
     * Holder defers construction, and with it the SDK initialisation, until the first call, and
     * class loading runs it only once.
     */
    public static AdManager getInstance() {
        return Holder.instance;
    }

    private Map<String, String> buildParams(@NonNull AdModel adModel) {
        final Map<String, String> params = new HashMap<>();
        // Null until setEnterId has been called.
        params.put("enterId", enterId);
        params.put("appId", String.valueOf(adModel.getAppId()));
        params.put("adId", String.valueOf(adModel.getAdId()));
        params.put("adposId", adModel.getAdPosId());
        return params;
    }

    /**
     * Any one identifier is enough: adId 0 with adPosId "12" passes, while adId 0 with both
     * strings null or empty is skipped.
     */
    private boolean isValid(@NonNull AdModel adModel) {
        return adModel.getAdId() > 0 || !TextUtils.isEmpty(adModel.getAdPosId())
                || !TextUtils.isEmpty(adModel.getAdContent());
    }

    private void reportEvent(String pkgName, Map<String, String> params) {
        // Catching here means an Exception from the event call never reaches reportClick or
        // reportExpose callers.
        try {
            STManager.getInstance().onEvent(AppUtil.getAppContext(), pkgName, params);
        } catch (Exception e) {
            String message = e.getMessage();
            AppLog.warn(TAG, message);
            // 为了方便信息查看，测试版弹个Toast吧
            if (AppUtil.isDebuggable(AppUtil.getAppContext())) {
                ToastUtil.getInstance(AppUtil.getAppContext()).showLongToast(message);
            }
        }
    }

    private void reportMonitorUrls(List<String> urlList) {
        AdMonitor.getInstance().reportMonitor(AppUtil.getAppContext(), urlList);
    }

    public void reportClick(@NonNull AdModel adModel) {
        if (!isValid(adModel)) {
            return;
        }
        final Map<String, String> params = buildParams(adModel);
        // Added after buildParams, so click and expose events differ only in this value.
        params.put("dataType", "cpd-app-click");
        reportEvent(adModel.getAdContent(), params);
    }

    public void reportClickUrls(List<String> urlList) {
        if (urlList == null || urlList.isEmpty()) {
            return;
        }
        reportMonitorUrls(urlList);
    }

    public void setEnterId(String enterId) {
        this.enterId = enterId;
    }

    public void reportExpose(@NonNull AdModel adModel) {
        if (!isValid(adModel)) {
            return;
        }
        final Map<String, String> params = buildParams(adModel);
        params.put("dataType", "cpd-app-expose");
        reportEvent(adModel.getAdContent(), params);
    }

    public void reportExposeUrls(List<String> urlList) {
        if (urlList == null || urlList.isEmpty()) {
            return;
        }
        reportMonitorUrls(urlList);
    }

    private static final String TAG = "AdManager";

    private static class Holder {
        private static AdManager instance = new AdManager();
    }
}
