/*
 * Runs identity verification for an action by collecting AuthenticateEvents from
 * IdentityVerifyRepository in the owner's lifecycleScope and dispatching each one. Every event
 * goes first to the injected IVerifyResultProcessor. Only when that returns false does the
 * presenter act itself: it toasts a message, launches a screen-password or picture-verification
 * activity, or starts a biometric prompt. Results from launched activities are turned into new
 * events by the repository and handed only to the processor. The presenter registers itself as a
 * lifecycle observer when it is built.
 */
package com.oplus.appdetail.modelv2.verify

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.snackbar.COUISnackBar
import com.nearme.common.util.AppUtil
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.guide.repository.identity.IdentityVerifyRepository
import id.ActivityResultEvent
import id.ActivityStartEvent
import id.AuthenticateEvent
import id.BiometricEvent
import id.ErrorEvent
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.launch
import app.common.util.AppLog
import verify.VerifyErrorCode

class IdentityVerifyPresenter(private val lifecycleOwner: LifecycleOwner, private val iVerifyResultProcessor: IVerifyResultProcessor) :
    IdentityVerifier {

    companion object {
        /**
         * Evaluated once, when the companion is first initialized; it decides whether an
         * unsupported owner type throws or only logs.
         */
        private val isDebuggable = AppUtil.isDebuggable(AppUtil.getAppContext())
    }

    private var snackBar: COUISnackBar? = null

    /**
     * Created on first use with no locking; it is reached from lifecycleScope coroutines, which
     * run on the main thread.
     */
    private val identityVerifyRepo: IdentityVerifyRepository by lazy(LazyThreadSafetyMode.NONE) { IdentityVerifyRepository() }
    /**
     * Re-resolved on every read. For a Fragment, requireActivity throws if the fragment is
     * detached. For any other owner, debug builds throw, while release builds log and return null,
     * so callers must handle null.
     */
    private val activity: FragmentActivity?
        get() = when (lifecycleOwner) {
            is Fragment -> {
                lifecycleOwner.requireActivity()
            }
            is FragmentActivity -> {
                lifecycleOwner
            }
            else -> {
                if (isDebuggable) {
                    throw IllegalArgumentException("Non FragmentActivity or Fragment")
                } else {
                    AppLog.debug("InstallVerifyPresenter", "call biometric error, $lifecycleOwner is not FragmentActivity or Fragment")
                }
                null
            }
        }

    /**
     * This launcher serves picture verification (ActivityStartEvent), and testLauncherTwo serves
     * screen-password verification (ActivityResultEvent).
     */
    private val testLauncher = CustomActivityResultLauncher(lifecycleOwner)
    private val testLauncherTwo = CustomActivityResultLauncher(lifecycleOwner)

    init {
        // Registration is what lets onStateChanged receive ON_DESTROY.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    private fun handleIdentityVerifyState(action: Int, extJumpTag: String, statPageKey: String, it: AuthenticateEvent) {
        AppLog.debug("InstallVerifyPresenter", it.toString())
        // A true return from the processor stops here, so none of the default branches below run.
        if (iVerifyResultProcessor.processResult(action, it)) {
            AppLog.debug("InstallVerifyPresenter", "IVerifyResultProcess custom process")
            return
        }
        when (it) {
            is ErrorEvent -> {
                // Only SHOW_MESSAGE errors produce a toast; any other error code is dropped
                // without feedback.
                if (it.code == VerifyErrorCode.SHOW_MESSAGE) {
                    ToastUtil.getInstance(activity).showQuickToast(it.message)
                }
            }
            is ActivityResultEvent -> {

                // The returned resultCode goes to screenPswVerifyResult. Its events go straight to
                // the processor, whose return value is ignored, and they never re-enter this
                // method.
                testLauncherTwo.launch(it.intent) { activityResult ->
                    lifecycleOwner.lifecycleScope.launch {
                        identityVerifyRepo.screenPswVerifyResult(activityResult.resultCode, action, statPageKey, extJumpTag).collect { r ->
                            iVerifyResultProcessor.processResult(action, r)
                        }
                    }
                }
                // Applied right after launching, so the launched screen uses the custom enter
                // animation instead of the default.
                activity?.overridePendingTransition(R.anim.stat_biz_fast_in, R.anim.stat_biz_push_sheet_from_bottom_out)
            }
            is ActivityStartEvent -> {
                testLauncher.launch(it.intent) { activityResult ->
                    lifecycleOwner.lifecycleScope.launch {

                        // Missing data or a missing extra both become 0. For example, a cancelled
                        // activity with null data reports 0 to pictureVerifyResult.
                        identityVerifyRepo.pictureVerifyResult(
                            activityResult.data?.getIntExtra("picture_verify_success", 0) ?: 0,
                            action,
                            statPageKey,
                            extJumpTag
                        ).collect { r ->
                            iVerifyResultProcessor.processResult(action, r)
                        }
                    }

                }
                activity?.overridePendingTransition(R.anim.stat_biz_fast_in, R.anim.stat_biz_push_sheet_from_bottom_out)
            }
            is BiometricEvent -> {
                startBiometricPrompt(it)
            }
            else -> {

            }
        }
    }

    /**
     * 生物识别入口,
     */
    private fun startBiometricPrompt(biometricEvent: BiometricEvent) {
        // Read once into a local, because each read of activity re-runs the getter. When it is
        // null, no prompt is shown and nothing is reported.
        val curActivity = activity
        if (curActivity != null) {
            // The main executor makes the event's callback run on the UI thread.
            val biometricPrompt = BiometricPrompt(
                curActivity, ContextCompat.getMainExecutor(curActivity),
                biometricEvent.callback
            )
            biometricPrompt.authenticate(biometricEvent.promptInfo)
        }
    }

    /**
     * 验证入口
     */
    override fun verifyIdentity(action: Int, extJumpTag: String, statPageKey: String, filterMode: String) {
        // lifecycleScope cancels this collection when the owner is destroyed. Events are handled
        // one at a time, in the order they are emitted.
        lifecycleOwner.lifecycleScope.launch {
            identityVerifyRepo.identityVerify(action, statPageKey, extJumpTag, filterMode).collect {
                handleIdentityVerifyState(action, extJumpTag, statPageKey, it)
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_DESTROY triggers work; every other lifecycle event is ignored.
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                snackBar?.h()
            }
            else -> {

            }
        }
    }
}
