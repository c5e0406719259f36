/*
 * Stores the safeguard switch status in preferences, using values such as 0, 1, 3 and a -1 "unset"
 * marker. On first read it moves the status over from an older boolean key. setSwitchStatus acts
 * only on a real change. In that case it writes the new status to preferences and RiskManager,
 * records the open time for status 3, and sends a content change on supported models. It also
 * informs SafeguardStatusTracker and remembers the previous status when switching off. Last, it
 * uploads on/off in the background and clears depth-scan records when leaving strict mode.
 */
package app.safeguard

import android.net.Uri
import android.os.Build
import androidx.core.os.bundleOf
import executor.BackgroundExecutor
import app.common.util.AppLog
import app.detail.util.MarketAppHelper
import app.detail.util.PreferenceHelper2
import app.detail.util.SafeguardStatusTracker
import app.risk.RiskManager
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.modelv2.guide.cache.DepthScanRecordManager

/**
 * 超级防护监管开关管理器，负责管理开关状态及状态同步
 */
object SafeguardSwitchManager {
    private const val TAG = "SafeguardSwitch"
    
    /**
     * 判断当前设备是否支持超级防护
     * Tips: 当前仅支持型号: PGEM10, PGFM10;
     * 
     * @return 是否支持超级防护
     */
    fun isSupportedModel(): Boolean {
        // An exact match on Build.MODEL; any other model string returns false.
        val model = Build.MODEL
        return "PGEM10" == model || "PGFM10" == model
    }
    
    /**
     * 获取监管开关 支持时的状态
     * 
     * @return 监管开关状态 支持时 与 loadSwitchStatus() 功能一致 
     *       设备不支持超级防护时 默认值为 -1, 表示不支持超级防护
     */
    fun getSupportedSwitchStatus(): Int {
        // Unsupported models get -1 without reading preferences. Otherwise the read may also write
        // the moved-over status.
        return if (!isSupportedModel()) {
            -1
        } else loadSwitchStatus()
    }
    
    /**
     * 检查超级防护是否开启
     * 
     * @return 是否开启超级防护
     */
    @JvmStatic
    fun isSafeguardOn(): Boolean {
        // Any positive stored status counts as on. The device model is not checked.
        return loadSwitchStatus() > 0
    }
    
    /**
     * 检查是否启用严格模式
     * 
     * @return 是否启用严格模式
     */
    @JvmStatic
    fun isSafeguardStrict(): Boolean {
        return loadSwitchStatus() == 3
    }

    /**
     * 读取监管开关 状态
     * 
     * @return 0关 1开 3严格模式
     */
    fun loadSwitchStatus(): Int {
        var status = PreferenceHelper2.getInt(
            AppUtil.getAppContext(),
            "appdetail_key_safe_guard_switch_status",
            -1
        )
        // -1 means no status is stored yet. The old boolean becomes 1 or 0 and is saved, so the
        // move happens only once.
        if (status == -1) {
            status = if (PreferenceHelper2.getBoolean(AppUtil.getAppContext(), "appdetail_key_safe_guard_switch")) 1 else 0
            cacheSwitchStatus(status)
        }
        return status
    }
    
    /**
     * 保存监管开关 状态
     * 将状态保存到本地缓存，并通知相关组件状态变更
     * 
     * @param newStatus 新状态：0关 1开 3严格模式
     */
    @JvmOverloads
    fun setSwitchStatus(newStatus: Int) {
        // Setting the status it already has does nothing.
        val oldStatus = loadSwitchStatus()
        
        if (oldStatus != newStatus) {
            // The status is written before notifyStatusChanged runs, so a reader reacting to the
            // change sees the new value.
            cacheSwitchStatus(newStatus)
            saveOpenTime(newStatus)
            notifyStatusChanged()
            SafeguardStatusTracker.onSwitchStatusChanged(newStatus)
            
            // When switching off, the old status is saved unless it was 2. For example, 3 to 0
            // saves 3, while 2 to 0 saves nothing.
            if (newStatus == 0 && oldStatus != 2) {
                val prefCtx = AppUtil.getAppContext()
                PreferenceHelper2.putInt(prefCtx, "appdetail_key_safe_guard_rec", oldStatus )
            }
            AppLog.debug(TAG, "saveSwitchStatus() newStatus: $newStatus , oldStatus: $oldStatus")
            
            if (MarketAppHelper.isMarketVersionSupported()) {
                // Only status 3 is uploaded as "on". Status 1 is reported as "off".
                uploadSwitchStatusAsync(newStatus == 3)
            }
            
            handleStatusTransition(newStatus, oldStatus)
        }
    }

    fun uploadSwitchStatusAsync(newStatus: Boolean) {
        // Runs on BackgroundExecutor so the provider call does not block the caller.
        BackgroundExecutor.execute {
            uploadSwitchStatus(newStatus)
        }
    }

    private fun uploadSwitchStatus(switchStatus: Boolean) {
        // runCatching catches errors from getting the client and from the call, and they are only
        // logged. A null client skips the call, and use closes the client afterwards.
        val result = runCatching {
            val client = AppUtil.getAppContext().contentResolver
                .acquireUnstableContentProviderClient(Uri.parse("content://mk_ex"))

            client?.use { providerClient ->
                val extras = bundleOf("switch_status" to if (switchStatus) "on" else "off")

                providerClient.call(
                    "updateAppUploadSwitch",
                    null,
                    extras
                )?.let { response ->
                    val code = response.getInt("code")
                    AppLog.debug(TAG, "Response switchStatus: $switchStatus , code: $code")
                    // A missing "code" reads as 0 from the Bundle, so it is also logged as a
                    // failure.
                    if (code != 1) {
                        AppLog.warn(TAG, "Operation failed with code $code")
                    }
                }
            }
        }

        result.exceptionOrNull()?.let { exception ->
            exception.printStackTrace()
            AppLog.warn("SafeguardSwitch", "errMsg: ${exception.message}")
        }
    }

    private fun handleStatusTransition(newStatus: Int, oldStatus: Int) {
        // Only a direct change from 3 to 0 clears the records. Going from 3 to 1 keeps them.
        if (newStatus == 0 && oldStatus == 3) {
            DepthScanRecordManager.clear()
        }
    }
    
    private fun cacheSwitchStatus(status: Int) {
        PreferenceHelper2.putInt(
            AppUtil.getAppContext(),
            "appdetail_key_safe_guard_switch_status",
            status
        )
        // Preferences and RiskManager are always updated together with the same value.
        RiskManager.getInstance().saveSafeguardState(status)
    }
    
    private fun saveOpenTime(status: Int) {
        // Only strict mode saves a timestamp. Other statuses leave the last open time in place.
        if (status == 3) {
            val currentTime = System.currentTimeMillis()
            PreferenceHelper2.putLong(
                AppUtil.getAppContext(),
                "appdetail_key_super_guard_open_time",
                currentTime
            )
            RiskManager.getInstance().saveGuardOpenTime(currentTime)
        }
    }
    
    private fun notifyStatusChanged() {
        // Unsupported models are never sent the content change.
        if (isSupportedModel()) {
            val uri = Uri.parse("content://appdetail_ext/safeguard_status")
            AppUtil.getAppContext().contentResolver.notifyChange(uri, null)
        }
    }
}
