/*
 * Runs a user identity check for a given action and turns its outcome into a Flow of
 * AuthenticateEvent values, reporting each event to GuideStatReporter. identityVerify picks a
 * mode: password, picture or biometric. It skips the caller's excluded mode and any mode cancelled
 * at least maxFailTimes times for that action. It then emits that mode's events. The password and
 * picture result methods handle results that come back later through the same reporting path.
 * Password cancels, whether from the first flow or from screenPswVerifyResult, are counted in
 * verifyCancelRecord, which later identityVerify calls read.
 */
package com.oplus.appdetail.model.guide.repository.identity

import app.biometric.FaceVerifyUtil
import com.nearme.common.util.AppUtil
import id.ActivityResultEvent
import id.ActivityStartEvent
import id.AuthenticateEvent
import id.BiometricEvent
import id.CancelEvent
import id.DetailedFailureEvent
import id.ErrorEvent
import id.FailureAction
import id.SuccessAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transform
import app.common.util.AppLog
import app.stat.GuideStatReporter

class IdentityVerifyRepository {

    private val screenLockPswVerifyRepo by lazy { ScreenLockPswVerifyRepo() }
    private val pictureVerifyRepository by lazy { PictureVerifyRepository() }

    /**
     * cancel times of each verify mode, keyed by action
     */
    private val verifyCancelRecord: HashMap<Int, HashMap<String, Int>> by lazy {
        // The counts live as long as this instance and add up across calls; nothing in this class
        // clears them.
        HashMap()
    }

    /**
     * verify failed count threshold
     */
    private val maxFailTimes = 3

    /**
     * screen lock password verify event
     */
    private fun screenLockPswResult(): AuthenticateEvent {
        return screenLockPswVerifyRepo.buildVerifyIntent()
    }

    private fun verifyPicture(packageName: String): AuthenticateEvent {
        return pictureVerifyRepository.buildPictureVerifyRequest(packageName)
    }

    /**
     * Counts only FailureAction events and never picture mode. Example: a third password cancel
     * for action 1 makes {1: {verify_mode_lock_pattern: 3}}, so the next identityVerify(1, ...)
     * filters password out.
     */
    private fun recordFailTimes(event: AuthenticateEvent, action: Int, mode: String) {
        if (event is FailureAction && mode != VERIFY_MODE_PICTURE) {
            AppLog.debug(TAG, "recordFailTimes  action=$action, mode=$mode")
            verifyCancelRecord[action].also {
                // A missing inner map is created here and stored back below, so the first cancel
                // of an action starts at 1.
                val record = it ?: HashMap()
                val value1 = record[mode]
                if (value1 != null) {
                    record[mode] = value1 + 1
                } else {
                    record[mode] = 1
                }
                verifyCancelRecord[action] = record
                AppLog.debug(TAG, "after record!!!  verifyCancelRecord=$verifyCancelRecord")
            }
        }
    }

    /**
     * dispatch verify results
     */
    private fun dispatchResult(event: AuthenticateEvent, action: Int, statPageKey: String, extJumpTag: String, mode: String, isFace: Boolean) {
        // Only the first matching branch reports, so an event that matches several types is
        // counted once. Success reports result code 1, while an error reports its own code.
        if (event is SuccessAction) {
            // verify success
            AppLog.warn(TAG, "onSuccess")
            GuideStatReporter.reportIdentityVerifyResult(statPageKey, extJumpTag, 1
                , GuideStatReporter.getVerifyModeCode(mode, isFace), getModeCode(action))
        } else if (event is ErrorEvent) {
            // verify error
            AppLog.warn(TAG, "failed: code = ${event.code} msg=${event.msg}")
            GuideStatReporter.reportIdentityVerifyResult(statPageKey, extJumpTag, event.code
                , GuideStatReporter.getVerifyModeCode(mode, isFace), getModeCode(action))
        } else if (event is DetailedFailureEvent) {
            // verify failed
            AppLog.warn(TAG, "failed: code = ${event.code} msg=${event.msg}")
            GuideStatReporter.reportIdentityVerifyError(
                statPageKey, extJumpTag, event.code,
                GuideStatReporter.getVerifyModeCode(mode, isFace),
                getModeCode(action),
                event.detail,
                event.msg
            )
        } else if (event is FailureAction) {
            // user cancel
            AppLog.warn(TAG, "onCancel")
            GuideStatReporter.reportIdentityVerifyTrigger(
                statPageKey,
                extJumpTag,
                GuideStatReporter.getVerifyModeCode(mode, isFace),
                getModeCode(action)
            )
        } else if (event is ActivityResultEvent
                || event is BiometricEvent
            || event is ActivityStartEvent) {
            GuideStatReporter.reportIdentityVerifyExposure(statPageKey, extJumpTag, GuideStatReporter.getVerifyModeCode(mode, isFace), getModeCode(action))
        }
    }

    /**
     * pick an available verify mode, skipping modes cancelled too often, and return its verify events.
     */
    fun identityVerify(action: Int, statPageKey: String, extJumpTag: String, filterMode: String): Flow<AuthenticateEvent> {
        val filterModeList = ArrayList<String>()
        // An empty filterMode adds no exclusion.
        if (filterMode.isNotEmpty()) {
            filterModeList.add(filterMode)
        }
        // Example: with maxFailTimes 3, a mode cancelled 3 times for this action joins the
        // exclusions, and one cancelled 2 times stays available.
        verifyCancelRecord[action]?.forEach {
            if (it.value >= maxFailTimes) {
                filterModeList.add(it.key)
            }
        }
        // The mode is chosen when identityVerify is called, not when the flow is collected, so
        // cancels recorded afterwards don't change it.
        val mode = IdentityVerifyUtil.findAvailableMode(filterModeList)
        // Shared by both lambdas: the biometric branch sets it, and the transform reads it when
        // reporting. For the other modes it stays false.
        var isFace = false
        return flow {
            AppLog.warn(TAG, "filterModeList : $filterModeList, mode: $mode")
            val intent = when (mode) {
                VERIFY_MODE_PASSWORD -> {
                    screenLockPswResult()
                }
                VERIFY_MODE_PICTURE -> {
                    verifyPicture(extJumpTag)
                }
                VERIFY_MODE_BIOMETRIC -> {
                    // Checks face availability on the IO dispatcher before requesting biometric
                    // verification.
                    isFace = withContext(Dispatchers.IO) {
                        FaceVerifyUtil.isFaceCanBeUsedForVerify(AppUtil.getAppContext())
                    }
                    val biometricVerifyRepository = BiometricVerifyRepository()
                    // Biometric events pass through one by one. The early return skips the single
                    // emit below.
                    biometricVerifyRepository.requestVerify(action).collect { emit(it) }
                    return@flow
                }
                else -> {
                    // NotSupport
                    CancelEvent
                }
            }
            emit(intent)
        }.transform { authenticateEvent ->
            recordFailTimes(authenticateEvent, action, mode)
            emit(authenticateEvent)
            dispatchResult(authenticateEvent, action, statPageKey, extJumpTag, mode, isFace)
            AppLog.debug(TAG, "it=$authenticateEvent")
        }.flowOn(Dispatchers.Default)
    }

    /**
     * Picture results are not counted, since recordFailTimes ignores picture mode anyway.
     */
    fun pictureVerifyResult(resultCode: Int, action: Int, statPageKey: String, extJumpTag: String): Flow<AuthenticateEvent> {
        return pictureVerifyRepository.pictureVerifyResult(resultCode)
            .transform {
                emit(it)
                dispatchResult(it, action, statPageKey, extJumpTag, VERIFY_MODE_PICTURE, false)
            }
            .flowOn(Dispatchers.IO)
    }

    fun screenPswVerifyResult(resultCode: Int, action: Int, statPageKey: String, extJumpTag: String): Flow<AuthenticateEvent> {
        // Password cancels counted here feed the exclusion check in later identityVerify calls.
        return screenLockPswVerifyRepo.screenPswVerifyResult(resultCode)
            .transform {
                recordFailTimes(it, action, VERIFY_MODE_PASSWORD)
                emit(it)
                dispatchResult(it, action, statPageKey, extJumpTag, VERIFY_MODE_PASSWORD, false)
            }
            .flowOn(Dispatchers.IO)
    }

    private fun getModeCode(action: Int): String {
        // Example: action 1 gives "1", action 2 gives "2", and any other value, such as 3, gives
        // "4".
        return when(action) {
            1 -> "1"
            2 -> "2"
            else -> {
                "4"
            }
        }
    }

    companion object {
        private const val TAG = "IdentityVerifyServiceRepository"
        private const val VERIFY_MODE_PICTURE = "verify_mode_picture"
        private const val VERIFY_MODE_PASSWORD = "verify_mode_lock_pattern"
        private const val VERIFY_MODE_BIOMETRIC = "verify_mode_biometric"
    }
}
