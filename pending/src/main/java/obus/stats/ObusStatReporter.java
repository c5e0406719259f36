/*
 * Reports ad statistics events to a tracking SDK through a lazily created singleton. init stores
 * the ObusParams from InitParams and queues initTrack on TaskExecutor, and report queues initTrack
 * again before each event, so whichever task runs first performs setup and later calls return
 * early. Setup falls back to built-in app info when the params lack a key or secret, then attaches
 * a JSON custom head. Each report also merges a clientMode entry into the event parameters.
 */
package obus.stats;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.oplus.nearx.track.TrackApi;
import com.opos.acs.st.InitParams;

import adstat.AdStatEvent;
import adstat.Logger2;
import adstat.ObusParams;
import adstat.SdkInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import executor.TaskExecutor;
import device.DeviceUtil2;

public class ObusStatReporter {

    /**
     * Created by getInstance with double-checked locking; volatile so other threads see the fully
     * built instance.
     */
    private static volatile ObusStatReporter instance = null;

    //加锁
    private static final byte[] lock = new byte[0];

    //OBus配置数据
    private ObusParams obusParams;

    //OBusApi
    private TrackApi trackApi;

    /**
     * Set in the finally block of initTrack, so it turns true even when setup throws, and a failed
     * setup is not retried.
     */
    private volatile boolean initialized = false;
    private Context context;
    /**
     * Read only while initTrack builds the track config, so disable has effect only if called
     * before the first initTrack.
     */
    private boolean disabled = false;

    private ObusStatReporter() {
    }

    /**
     * 生成单例
     */
    public static ObusStatReporter getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ObusStatReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化OBus
     */
    private void initTrack(Context context) {
        try {
            // Locks on the class rather than on lock, so initTrack tasks queued by init and report
            // run one at a time and only the first does the setup.
            synchronized (ObusStatReporter.class) {
                if (initialized) {
                    return;
                }
                // Stored so getCustomHead can later use it for the clientMode check.
                this.context = context.getApplicationContext();
                TrackApi.c_2 trackConfig = new TrackApi.c_2.a_2("CN")
                        .c(this.disabled)
                        .a();
                TrackApi.E((Application) this.context.getApplicationContext(), trackConfig);
                // A missing params object, key or secret all lead to the built-in app info with
                // app id 0.
                if (obusParams == null || TextUtils.isEmpty(obusParams.getAppKey()) || TextUtils.isEmpty(obusParams.getAppSecret())) {
                    obusParams = new ObusParams.Builder().setAppInfo(0L, "YOUR_APP_KEY", "YOUR_APP_SECRET").build();
                }
                TrackApi.b_2 trackEventConfig = new TrackApi.b_2.a_2(obusParams.getAppKey(), obusParams.getAppSecret()).a();
                trackApi = TrackApi.q(obusParams.getAppId());
                trackApi.A(trackEventConfig);

                setCustomHead();//设置CustomHead
                Logger2.info("OBusStatReportImpl", "OBus init success");
            }
        } catch (Throwable t) {
            Logger2.error("OBusStatReportImpl", "OBus init error:", t);
        } finally {
            initialized = true;
        }
    }

    /**
     * 装载headers
     */
    private Map<String, String> getCustomHead() {
        // If the device check throws, an empty map is returned so report still proceeds.
        Map<String, String> customHead = new HashMap<>();
        try {
            customHead.put("clientMode", DeviceUtil2.isClientMode(context) ? "1" : "0");
        } catch (Throwable t) {
            Logger2.error("OBusStatReportImpl", "OBus getEventInfo error:", t);
        }
        Logger2.info("OBusStatReportImpl", "setCustomHead: " + customHead);
        return customHead;
    }

    /**
     * OBus自定义头
     */
    private void setCustomHead() {
        try {
            JSONObject customHead = new JSONObject();
            // Called from initTrack only after trackApi has been assigned.
            customHead.put("statSdkVer", SdkInfo.getSdkVersion());
            customHead.put("ua", SdkInfo.getUserAgent());
            trackApi.B(customHead);
            Logger2.info("OBusStatReportImpl", "setCustomHead: " + customHead);
        } catch (Throwable t) {
            Logger2.error("OBusStatReportImpl", "OBus setCustomHead error:", t);
        }
    }

    public void disable() {
        this.disabled = true;
    }

    /**
     * 初始化OBus
     */
    public void init(Context context, String appId, String token, InitParams initParams) {
        // Assigned on the caller's thread before the task is queued; once initialization has run,
        // a later init call changes this field but does not rerun setup.
        obusParams = initParams.getOBusParams();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                initTrack(context);
            }
        });
    }

    /**
     * 上报
     */
    public void report(Context context, Map<String, String> params, final AdStatEvent clientEventStatParams, String eventName, String eventType) {
        // Null params are dropped without any log; the custom head is merged into the caller's own
        // map, which is then copied so later changes by the caller do not reach the background
        // task.
        if (params != null) {
            params.putAll(getCustomHead());
            Map<String, String> finalParams = new HashMap<>(params);
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        initTrack(context);
                        String dataType = finalParams.get("dataType");
                        // Events without a dataType are not sent but are still logged below.
                        if (!TextUtils.isEmpty(dataType)) {
                            // For example, a dataType of "click-ad" is sent as "click_ad".
                            dataType = dataType.replace("-", "_");
                            trackApi.F("ad_event", dataType, finalParams);
                        }
                        Logger2.info("OBusStatReportImpl", "Report OBus" + finalParams);
                    } catch (Throwable e) {
                        Logger2.error("OBusStatReportImpl", "OBus track error", e);
                    }
                }
            });
        }
    }
}
