/*
 * Works out an APK's install-time risk findings. It binds a safety-center service found by an
 * intent action, sends it the package path and install source through a Messenger, and waits for a
 * reply bundle on the main looper. It then merges that bundle with client and server risks into a
 * sorted ScanState. scanRiskFlow runs bindSafeService, remoteScanRisk and handleRisk in that order
 * under one 15-second limit. It falls back to handleRisk with no bundle when binding fails or time
 * runs out. scanSource, sha256, officialPackageName and the virus and ad flags are side effects of
 * handleRisk, so they only hold scan data once the flow has emitted its final state.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import bind.BindFailure
import bind.BindState
import bind.BindSuccess
import com.google.gson.Gson
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.repository.identity.AppDetailUtil
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import com.oplus.appdetail.model.guide.repository.riskScan.risk.RiskSource
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import app.common.util.AppLog
import kotlin.coroutines.resume

class RiskRepository(private val mInfo: RiskScanInfo) {

    /**
     * Both flags are recomputed by sortRisks from the final list on every handleRisk call.
     */
    private var hasVirusRisk: Boolean = false
    private var hasAdRisk: Boolean = false

    /**
     * 是否海外版
     */
    private val isOverseas: Boolean = mInfo.riskScanConfig.newICPStyle

    /**
     * 扫描源 0-V2, 1-V3
     */
    var scanSource: Int = 0
        private set

    /**
     * sha256 值
     */
    var sha256: String = ""
        private set

    /**
     * 正版包名
     */
    var officialPackageName: String = ""
        private set

    /**
     * Built once from the config string and passed to every RiskFactory call, so all sources are
     * filtered by the same shield rules.
     */
    private val helper = RiskShieldConfig(mInfo.riskScanConfig.shieldConfigStr)

    /**
     * 返回 false 表明当前场景命中欺诈平台违规风险
     */
    private fun checkRemoveAndWhetherContinueFill(risk : MutableList<BaseRisk>) = risk.run {
        val isFraud = any { it.riskId == FRAUD_RISK_ID }
        if (isFraud) {
            // 计算风险的时候移除列表中除该风险以外的风险
            removeAll { it.riskId != FRAUD_RISK_ID }
        }
        !isFraud
    }

    /**
     * Picks one source: V3 JSON under cloudScanRiskAPP wins over V2 under cloudScanAPP, and only
     * when both are null or empty are the V1 flags read from the bundle itself; a null bundle adds
     * nothing and leaves scanSource, sha256 and officialPackageName as they were.
     */
    private fun fillPhoneManageRisk(bundle: Bundle?, risk: MutableList<BaseRisk>) {
        bundle?.let {
            val riskV3 = it.getString("cloudScanRiskAPP")
            val riskV2 = it.getString("cloudScanAPP")
            AppLog.debug(
                TAG,
                "Bundle: KEY_RISK_PRO: $riskV3 " +
                        "\n KEY_RISK: $riskV2 \n " +
                        "V1: hasVirus: ${it.getBoolean("hasVirus")} " +
                        ", hasAD: ${it.getBoolean("hasAD")}"
            )
            // V3 is disabled first and enabled again only on the V3 branch, so a V2 or V1 result
            // leaves it disabled.
            RiskRepository2.disableRiskV3()
            val realRisk = if (!riskV3.isNullOrEmpty()) {
                scanSource = 1
                // Gson returns null for a JSON null literal; then sha256 and officialPackageName
                // keep their earlier values while the V3 risks are still filled.
                val resultPro: OplusScanResultPro? = Gson().fromJson(riskV3, OplusScanResultPro::class.java)
                if (resultPro != null) {
                    sha256 = resultPro.shar256
                    officialPackageName = resultPro.officialPackageName
                    AppLog.info(TAG, "正版包名为: $officialPackageName")
                }
                RiskRepository2.enableRiskV3()
                RiskFactory.fillPhoneManagerRiskV3(
                    risk,
                    riskV3,
                    mInfo.apkInfo,
                    helper,
                    isOverseas
                )
                riskV3
            } else if (!riskV2.isNullOrEmpty()) {
                scanSource = 0
                RiskFactory.fillPhoneManagerRiskV2(
                    risk,
                    riskV2,
                    mInfo.apkInfo,
                    helper,
                    isOverseas
                )
                riskV2
            } else {
                null
            }

            if (realRisk == null) {
                RiskFactory.addPhoneManagerRiskV1(risk, helper, it)
            }
        }
    }

    /**
     * Called with no bundle after a bind failure or a timeout; then no phone manager risks exist,
     * the fraud check passes, and only client and server risks remain, giving ScanStateIdle when
     * those are empty too.
     */
    private fun handleRisk(bundle: Bundle? = null): ScanState {
        val risk = mutableListOf<BaseRisk>()
        fillPhoneManageRisk(bundle, risk)
        AppLog.debug(TAG, "handleRisk: after fillPhoneManageRisk risk=$risk")
        val shouldFillExtra = checkRemoveAndWhetherContinueFill(risk)
        if (shouldFillExtra) {
            RiskFactory.addClientRisks(risk, mInfo.clientRisks, helper)
            AppLog.debug(TAG, "handleRisk: after fillClientRisks risk=$risk")
            RiskFactory.addRiskDtos(risk, mInfo.riskScanConfig.riskDtos, helper)
            AppLog.debug(TAG, "handleRisk: after fillServerRisks risk=$risk")
        }

        sortRisks(risk)
        AppLog.warn(TAG, "handleRisk: final risk=$risk")

        return if (risk.isEmpty()) ScanStateIdle else ScanResult(risk)
    }

    /**
     * Sorting is skipped for zero or one element, but the flags are recomputed either way.
     */
    private fun sortRisks(risk : MutableList<BaseRisk>) {
        if (risk.size > 1) {
            risk.sortWith(PriorityComparator())
        }

        hasVirusRisk = risk.any { it.isVirusRisk() }
        hasAdRisk = risk.any { it.isAdvertisingRisk() }
    }

    private class PriorityComparator : Comparator<BaseRisk> {
        override fun compare(o1: BaseRisk, o2: BaseRisk): Int {
            // Orders by descending score: scores 10 and 30 give compareValues(30, 10) > 0, so 30
            // comes first; sortWith is stable, so equal scores keep their order of addition (phone
            // manager, client, server).
            return compareValues(o2.score, o1.score)
        }
    }

    private fun unbindService2(connection: ServiceConnection) {
        AppUtil.getAppContext().unbindService(connection)
    }

    /**
     * Resumes through SafeServiceConnection when the service connects, or at once with BindFailure
     * when the intent does not resolve or bindService returns false or throws.
     */
    suspend fun bindSafeService(): BindState = suspendCancellableCoroutine {
        val safeConnection = SafeServiceConnection(it)

        // Read by the cancellation handler, so a timeout before connection unbinds only when
        // bindService reported success.
        var isBinded = false

        val safeIntent = AppDetailUtil.resolveServiceIntent(
            Intent(CHECK_APK_VIRUS)
        )

        if (safeIntent != null) {
            try {
                isBinded = AppUtil.getAppContext().bindService(
                    safeIntent, safeConnection, Context.BIND_AUTO_CREATE
                )
            } catch (e: Exception) {
                AppLog.debug(TAG, "bindservice exception: ${e.message}")
            }
            if (isBinded.not()) {
                it.resume(BindFailure)
            }
        }else{
            it.resume(BindFailure)
        }

        it.invokeOnCancellation { t ->
            AppLog.debug(TAG, "invokeOnCancellation unbindService isBinded=$isBinded")
            if (isBinded) {
                unbindService2(safeConnection)
            }
        }
    }

    /**
     * Only MSG_RISK_SCAN_RESULT resumes; other codes, and replies arriving after the continuation
     * has finished or been cancelled, are dropped.
     */
    private class ReplyHandler(
        private val continuation: CancellableContinuation<Bundle>,

        looper: Looper,
    ) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            if (continuation.isActive) {
                if (msg.what == MSG_RISK_SCAN_RESULT) {
                    // The data is copied because the looper recycles the Message after
                    // handleMessage returns.
                    continuation.resume(Bundle(msg.data))
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    suspend fun remoteScanRisk(bindState: BindSuccess): Bundle {
        return suspendCancellableCoroutine {
            val messenger = Messenger(bindState.binder)
            val message = Message.obtain(null, MSG_RISK_SCAN_APP)
            //回调放在主线程进行
            message.replyTo = Messenger(ReplyHandler(it, Looper.getMainLooper()))
            val data = Bundle()

            data.putString("path", mInfo.apkInfo.packageUri.path)
            data.putString("installSrc", mInfo.apkInfo.channelPkg)
            message.data = data
            AppLog.debug(TAG, "path = ${message.data.getString("path")}")
            AppLog.debug(TAG, "installSrc = ${message.data.getString("installSrc")}")
            // A RemoteException is only logged, so no reply comes and the wait ends only when the
            // 15-second limit in scanRiskFlow cancels it.
            try {
                messenger.send(message)
            } catch (e: RemoteException) {
                AppLog.error(TAG, e.message)
            }
            // Unbinds on the cancellation path; on a normal reply scanRiskFlow unbinds itself.
            it.invokeOnCancellation { t ->
                AppLog.error(TAG, "scanRisk invokeOnCancellation" + t?.message)
                unbindService2(bindState.connection)
            }
        }
    }
    /**
     * Resumes with itself as the connection so callers can unbind with the same object; the
     * isActive check ignores any connect after the first resume or after cancellation.
     */
    private class SafeServiceConnection(
        private val continuation: CancellableContinuation<BindState>
    ) : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            if (continuation.isActive) {
                AppLog.debug(TAG, "onServiceConnected---")
                continuation.resume(BindSuccess(service, this))
            }
        }

        /**
         * Disconnect only logs; a coroutine already waiting in remoteScanRisk is not resumed here.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            AppLog.debug(TAG, "onServiceDisconnected---")
        }
    }
    /**
     * One limit covers binding and scanning together; the flow emits ScanStateDone once bound,
     * then one final state.
     */
    suspend fun scanRiskFlow(): Flow<ScanState> = flow {

        val resultWithTimeout = withTimeoutOrNull(15000L) {
            when (val bindState = bindSafeService()) {
                is BindFailure -> handleRisk()
                is BindSuccess -> {
                    // Emitted before the remote scan starts, so collectors see ScanStateDone
                    // followed by the result.
                    emit(ScanStateDone)
                    val bundle = remoteScanRisk(bindState)
                    unbindService2(bindState.connection)
                    handleRisk(bundle)
                }
            }
        }
        AppLog.debug(TAG, "scanRiskFlow withTimeoutOrNull result $resultWithTimeout")
        // handleRisk never returns null, so null here means only that the time limit ran out.
        if (resultWithTimeout == null) {
            emit(handleRisk())
        } else {
            emit(resultWithTimeout)
        }
    }.flowOn(Dispatchers.IO)

    @SuppressLint("NewApi")
    fun sendSecurityBroadcast(risks: List<BaseRisk>, extJumpParam: ExtJumpParam) {
        if (risks.isEmpty()) {
            return
        }
        val context = AppUtil.getAppContext()
        var identify = context.getString(R.string.securityBroadcastTitleNoRisk)
        var type = 1
        for (risk in risks) {
            if (risk.source == RiskSource.PhoneManagerV3) {
                if (risk.riskType == 0) {
                    if (risk.riskLevel == 4) {
                        identify = context.getString(R.string.securityBroadcastTitleWarning)
                        type = 0
                        break
                    } else {
                        type = 0
                    }
                }
            } else if (risk.source == RiskSource.PhoneManagerV2) {
                if (risk.riskType == 0) {
                    if (risk.riskLevel == 3) {
                        identify = context.getString(R.string.securityBroadcastTitleWarning)
                        type = 0
                        break
                    } else {
                        type = 0
                    }

                }
            } else if (risk.source == RiskSource.PhoneManagerV1) {
                if (risk.riskType == 0) {
                    identify = context.getString(R.string.securityBroadcastTitleWarning)
                    type = 0
                    break
                }
            }
        }
        identify?.let {
            // Drops the last character whenever the title contains a full-width colon anywhere,
            // for example "Warning：" becomes "Warning".
            if (it.length > 1 && it.contains("：")) {
                identify = it.substring(0, it.length - 1)
            }
        }
        // With type 1 the detail is the channel package, otherwise the chosen title; the identify
        // extra always carries the app name.
        val detail = if (type == 1) extJumpParam.channelPkg else identify
        val intent = Intent()
        intent.component = ComponentName(
            "com.coloros.securityguard",
            "com.coloros.securityguard.communication.SecurityBroadcastReciever"
        )
        intent.action = "com.coloros.security.BROADCAST_SECURITY"
        intent.putExtra("type", type)
        intent.putExtra("identify", extJumpParam.appName)
        intent.putExtra("detail", detail)
        context.sendBroadcast(intent)
    }

    companion object {
        private const val TAG = "RiskRepository"
        private const val FRAUD_RISK_ID = "Android.Riskware.FraudPlatform.Violations.A"
        private const val CHECK_APK_VIRUS = "coloros.intent.safecenter.CHECK_APK_VIRUS"
        /**
         * Message what codes for the scan request and for the reply that ReplyHandler accepts.
         */
        private const val MSG_RISK_SCAN_APP = 3
        private const val MSG_RISK_SCAN_RESULT = 5
    }
}
