/*
 * Keeps per-package host domain mappings in memory, backed by preferences and refreshed from the
 * server. loadHostConfig serves a package from memory, then from cached JSON while the last sync
 * is within the refresh interval, and otherwise fetches synchronously. saveHostConfig fills memory
 * and preferences together and stamps the sync time. getHostUrl resolves the domain for the shared
 * region from the package set by setActiveKey, so setActiveKey must be called with a non-null key
 * first, since ConcurrentHashMap throws on null lookups.
 */
package accountconfig;

import android.content.Context;
import android.util.Log;

import app.net.model.BaseResponse;
import app.net.model.CountryDomainMapper;

import com.oplus.account.netrequest.bean.AcGetInitHostResponse;
import com.oplus.account.netrequest.intercepter.TimeUtil;
import com.oplus.account.netrequest.service.AcInnerRequestService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import accountutil.HostConfigPrefs;

import retrofit2.Response;

public class HostConfigManager {

    /**
     * Keyed by package name, while region below is a single value shared by all packages and
     * overwritten by each load or save.
     */
    private ConcurrentHashMap<String, CountryDomainMapper> hostConfigs = new ConcurrentHashMap<String, CountryDomainMapper>();
    private String region;
    private volatile String activeKey;

    private static class SingletonHolder {
        public static HostConfigManager instance  = new HostConfigManager();
    }

    public static HostConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 请求服务端Host配置并保存到本地
     */
    private boolean fetchHostConfig(Context context, String packageName) {
        AcInnerRequestService acRequestService = ServiceLocator.getInstance().getService(AcInnerRequestService.class);
        try {
            // execute() blocks until the response arrives, so callers must stay off the main
            // thread.
            Response<BaseResponse<AcGetInitHostResponse, Object>> responseT = acRequestService.requestInitHostConfig().execute();
            // Fails on the HTTP status, then on the envelope's own code, then on missing data or
            // an empty host map; each of these returns before anything is written to memory or
            // preferences.
            if (200 != responseT.code()) {
                return false;
            }
            if (responseT.body() == null) {
                return false;
            }
            BaseResponse<AcGetInitHostResponse, Object> respEntityType = responseT.body();
            if (200 != respEntityType.code) {
                return false;
            }
            if (respEntityType.data == null) {
                return false;
            }
            AcGetInitHostResponse response = (AcGetInitHostResponse) respEntityType.data;
            Map<String, String> countryUrlMap = response.hostUrlMap;
            if (countryUrlMap == null || countryUrlMap.isEmpty()) {
                return false;
            }
            saveHostConfig(context, packageName, response.region, response.hostUrlMap);
            // The interval is stored only after a successful save, and the next loadHostConfig
            // compares against it.
            HostConfigPrefs.getInstance(context).setRefreshInterval(response.refreshInterval);
            return true;
        } catch (Exception e) {
            Log.e("AcHostConfigMgr", String.valueOf(e.getMessage()));
        }
        return false;
    }

    /**
     * 获取Host地址
     */
    public String getHostUrl() {
        // An unknown package yields an empty string rather than null.
        if (!hostConfigs.containsKey(activeKey)) {
            return "";
        }
        return hostConfigs.get(activeKey).getDomain(region);
    }

    /**
     * 加载Host配置
     * 判断缓存是否存在，
     * 判断缓存是否过期
     */
    public boolean loadHostConfig(Context context, String packageName) {
        if (hostConfigs.containsKey(packageName)) {
            return true;
        }
        long lastSyncTime = HostConfigPrefs.getInstance(context).getLastSyncTime();
        long refreshInterval = HostConfigPrefs.getInstance(context).getRefreshInterval();
        long currTime = TimeUtil.currentTime();

        long diffTime = currTime - lastSyncTime;
        // Example with last sync 1000 and interval 600: at 1500 the difference of 500 uses the
        // cache, at 1700 the difference of 700 refetches, and a clock earlier than the last sync
        // also refetches.
        if (diffTime <= 0 || diffTime > refreshInterval) {
            return fetchHostConfig(context, packageName);
        } else {
            String hostConfig = HostConfigPrefs.getInstance(context).getHostConfig(packageName);
            if (hostConfig == null || hostConfig.isEmpty()) {
                return fetchHostConfig(context, packageName);
            }
            // Memory is filled here only on a cache hit; later calls for this package return early
            // at the first check.
            hostConfigs.put(packageName, CountryDomainMapper.fromJson(hostConfig));
            region = HostConfigPrefs.getInstance(context).getRegion();
            return true;
        }
    }

    public void setActiveKey(String packageName) {
        activeKey = packageName;
    }

    public void saveHostConfig(Context context, String packageName, String region, Map<String, String> hostConfig) {
        CountryDomainMapper domainMapper = new CountryDomainMapper();
        domainMapper.addMappings(hostConfig);

        hostConfigs.put(packageName, domainMapper);
        this.region = region;
        long currtime = TimeUtil.currentTime();
        HostConfigPrefs.getInstance(context).setLastSyncTime(currtime);
        // Persists the raw map as JSON rather than the mapper; loadHostConfig rebuilds the mapper
        // with fromJson.
        String sHostConfig = CountryDomainMapper.toJson(hostConfig);
        HostConfigPrefs.getInstance(context).saveHostConfig(packageName, sHostConfig);
        HostConfigPrefs.getInstance(context).saveRegion(this.region);
    }

    private HostConfigManager() {

    }
}
