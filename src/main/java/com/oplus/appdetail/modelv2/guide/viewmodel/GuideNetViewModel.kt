/*
 * Holds the guide screen's state as `LiveData` and fills it either from cached results or from a
 * network flow. `requestData` picks the source. The cached path posts the stored result directly.
 * The network path posts `LoadingState`, fills safeguard fields into the jump parameters, and
 * starts an experiment-config request on IO. It then posts each value the repository flow emits.
 * `configResult` is written by the cache path, by each flow emission, and by `setConfigResult`, so
 * the last writer wins. `queryGuideResult` builds its answer from whatever state was last set.
 */
package com.oplus.appdetail.modelv2.guide.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.heytap.cdo.security.domain.expgray.ConfigResult
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.experiment.ExperimentManager
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.repository.netrequest.GuideRepository
import com.oplus.appdetail.model.guide.repository.netrequest.GuideRequestParamHelper
import com.oplus.appdetail.model.guide.repository.netrequest.GuideResultCache
import com.oplus.appdetail.modelv2.helper.GuideResultHelper
import com.oplus.appdetail.modelv2.helper.NetworkStateHelper
import com.oplus.appdetail.modelv2.helper.ShareDataManager
import guidestate.GuideState
import guidestate.LoadingState
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import app.common.util.AppLog
import app.safeguard.SafeguardSwitchManager
import app.detail.util.PreferenceHelper2

class GuideNetViewModel : ViewModel() {

    companion object {
        private const val TAG = "GuideNetViewModel"
    }

    private val mutableState = MutableLiveData<GuideState>()

    val state: LiveData<GuideState> = mutableState

    private var configResult: ConfigResult?= null

    /**
     * Example: the id "abc" with `statusChanged` false reads the cache. A null or empty id, or
     * `statusChanged` true, always loads from the network.
     */
    fun requestData(extJumpParam: ExtJumpParam, statusChanged: Boolean = false) {
        val installTrackId: String? = extJumpParam.installTrackId
        AppLog.debug(TAG, "requestData statusChange=$statusChanged")
        if (installTrackId.isNullOrEmpty() || statusChanged) {
            loadData(extJumpParam, statusChanged)
        } else {
            val guideContainerView = GuideResultCache.getGuideResultWrapper(installTrackId, false)
            // The config is read before `clearCache` runs for this id, so these two calls must
            // stay in this order.
            configResult = ShareDataManager.getConfigResult(installTrackId)
            ShareDataManager.clearCache(installTrackId)
            mutableState.postValue(guideContainerView)
        }
    }

    private fun loadData(extJumpParam: ExtJumpParam, statusChange: Boolean): Job {
        return viewModelScope.launch {
            // Posting `LoadingState` first lets observers show a loading screen while the request
            // runs.
            mutableState.postValue(LoadingState)
            // This must run before `transferToRequestParam` reads `extJumpParam`, or the safeguard
            // fields would not reach the request.
            setSafeGuardParams(extJumpParam)
            // The experiment request runs alongside the guide flow. `getOrNull` turns a failed
            // result into a null config.
            val configResultAsync: Deferred<ConfigResult?> = async(Dispatchers.IO){
                ExperimentManager.requestPortalExperiments().getOrNull()
            }
            // Network availability is checked once, when collection starts. `statusChange` forces
            // a load.
            GuideRepository().loadDataFlow(GuideRequestParamHelper.transferToRequestParam(extJumpParam), NetworkStateHelper.isNetworkAvailable(), forceLoad = statusChange).collect{
                // The first emission waits for the experiment request; later emissions reuse the
                // finished result at once. Collection is cancelled when the `ViewModel` is
                // cleared.
                configResult = configResultAsync.await()
                mutableState.postValue(it)
            }
        }
    }

    /**
     * `value` may still be null, or older than a value just sent with `postValue`, because posted
     * values reach `LiveData` later on the main thread.
     */
    fun queryGuideResult(pkgName: String?, callingPackage: String?): GuideResult? {
        return GuideResultHelper.buildGuideResult(mutableState.value, pkgName, callingPackage)
    }

    fun setConfigResult(configResultA: ConfigResult?) {
        configResult = configResultA
    }

    /**
     * If anything throws, the error is logged and loading continues with only the fields set
     * before the failure.
     */
    private fun setSafeGuardParams(extJumpParam: ExtJumpParam) {
        try {
            val context: Context = AppUtil.getAppContext()
            extJumpParam.safeGuardSwitch = if (SafeguardSwitchManager.isSafeguardOn()) "1" else "0"
            extJumpParam.isSafeGuardMode = true
            extJumpParam.notifyBatch = PreferenceHelper2.getString(context, "appdetail_key_safe_guard_notify_batch", "")
            extJumpParam.notifyTime = PreferenceHelper2.getString(context, "appdetail_key_safe_guard_notify_time", "")
        } catch (t: Throwable) {
            AppLog.debug(TAG, "onCreate get safeGuard params from sp error : " + t.message)
        }
    }
}
