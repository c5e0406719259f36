/*
 * Runs an identity check in a transparent, content-free activity driven by AuthenticateViewModel
 * and always ends by returning a result intent to the caller. onCreate prepares the window and
 * stat tag, then observes the view model's verify result and starts authentication. Each emitted
 * event either finishes with a code, launches another activity, shows a biometric prompt or hands
 * off to VerifyStarter. Lock-screen password results (request 100) and picture verification
 * results (request 101) are passed back to the view model, which emits the next event. Every
 * finish sets result code 1000 with the outcome in the authenticate_code extra and, except on
 * success, a message in authenticate_msg.
 */
package com.oplus.appdetail.model.authenticate

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.nearme.common.util.ToastUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.guide.repository.identity.IdentityVerifyUtil
import com.oplus.appdetail.model.guide.repository.identity.LoginManager
import com.oplus.appdetail.model.guide.ui.VerifyStarter
import id.ActivityResultEvent
import id.ActivityStartEvent
import id.BiometricEvent
import id.CancelEvent
import id.ErrorEvent
import id.GuideEvent
import id.SuccessAction
import id.UnavailableEvent
import app.stat.page.PageStatManager
import app.stat.CdoStatManager as CommonStatManager
import statusbar.ActivityHelper
import feature.FeatureToggle
import verify.VerifyErrorCode

/**
 * 通用身份检测页面
 */
class AuthenticateActivity : AppCompatActivity() {
    val viewModel by viewModels<AuthenticateViewModel>()

    // 实现统计
    private val statPageKey =
        PageStatManager.getInstance().getPageId(this@AuthenticateActivity)
    /**
     * Built once, so the stats map, LoginManager and every view model call share one tag; a null
     * caller appears as "null" in the string.
     */
    val extJumpTag by lazy {
        "${callingPackage}_${System.currentTimeMillis()}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        reportPageStat()
        // LoginManager gets the tag before observeState starts the authentication that uses it.
        LoginManager.getInstance().setStatTag(extJumpTag)
        observeState()
    }

    private fun reportPageStat() {
        CommonStatManager.updateCommonStatMapByTag(
            extJumpTag,
            mapOf(
                "page_id" to "1005",
                "l_from" to callingPackage.orEmpty()
            )
        )
    }

    private fun observeState() {
        // Outcome codes: 0 success, 1 error, 1007 error whose message is also toasted, 2
        // unavailable, 3 cancel, 4 tap on the empty screen.
        viewModel.getVerifyResult().observe(this) {
            when (it) {
                is SuccessAction -> {
                    finishWithoutResult()
                }

                is ErrorEvent -> {
                    if (it.code == VerifyErrorCode.SHOW_MESSAGE) {
                        showToastMessage(it.message)
                        setResultCode(1007, it.message)
                    } else {
                        setResultCode(1, it.message)
                    }
                }

                is CancelEvent -> {
                    setResultCode(3, cancelReason)
                }

                is UnavailableEvent -> {
                    setResultCode(2, unavailableReason)
                }

                is ActivityStartEvent -> {
                    // The request code comes from the event; onActivityResult acts only on 100 and
                    // 101.
                    startActivityForResult(it.intent, it.requestCode)
                }

                is ActivityResultEvent -> {
                    startActivityForResult(it.intent, it.requestCode)
                }

                is BiometricEvent -> {
                    // A new prompt is built for each event, with callbacks on the main thread; its
                    // outcome reaches the view model through the event's callback.
                    BiometricPrompt(
                        this,
                        ContextCompat.getMainExecutor(this),
                        it.callback
                    )
                        .authenticate(it.promptInfo)
                }

                is GuideEvent -> {
                    launchGuide(it)
                }
            }
        }
        // The same 1, page key and tag are passed again in the onActivityResult callbacks.
        viewModel.authenticate(
            1, statPageKey, extJumpTag
        )
    }

    // 处理引导状态
    private fun launchGuide(event: GuideEvent) {
        VerifyStarter.instance.handleVerifyState(this@AuthenticateActivity, event)
    }

    // 初始化window 设置 Activity 的 Layout
    private fun initWindow() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        com.garberex.appcompat.theme.b_2.i().b(this)
        this.takeIf { FeatureToggle.isEnabled() }?.let { ActivityHelper.applyFeatureStyle(it) }
        ActivityHelper.applyStyle(this)
        applyBiometricDim()
        createContentLayout()
    }

    // 生物模式应用背景暗
    private fun applyBiometricDim() {
        // Dims the screen behind the window to 0.4 only when the biometric mode is the one
        // returned.
        if ("verify_mode_biometric" == IdentityVerifyUtil.getAvailableModeExcluding()) {
            getWindow()?.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                attributes.dimAmount = 0.4f
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun finish() {
        super.finish()
        this.overridePendingTransition(0, 0)
    }

    /**
     * 设置Activity 的 Layout
     *
     * 延迟后点击空白处以未知错误结束页面
     */
    private fun createContentLayout(): FrameLayout {
        // The layout is fully transparent, and the click listener is attached only after
        // POST_DELAY (100 ms), so taps before then do nothing.
        val layout = FrameLayout(this).apply {
            alpha = 0f
            clipToPadding = false
            layoutParams =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            postDelayed({
                setOnClickListener {
                    showToastMessage(getString(R.string.authenticate_unknow_error))
                    setResultCode(4, getString(R.string.authenticate_unknow_error))
                }
            }, POST_DELAY)
        }
        setContentView(layout)
        return layout
    }

    private fun showToastMessage(msg: String) {
        ToastUtil.getInstance(applicationContext).showQuickToast(msg)
    }

    /**
     * Every non-success outcome goes through here; the result code stays 1000 and the outcome is
     * told apart by the extra.
     */
    private fun setResultCode(code: Int, msg: String) {
        val data = Intent().apply {
            putExtra(EXTRA_CODE, code)
            putExtra(EXTRA_MSG, msg)
        }
        finishWithResult(data)
    }

    private fun finishWithResult(data: Intent) {
        setResult(RESULT_CODE, data)
        finish()
    }

    /**
     * Success returns code 0 and no message extra.
     */
    private fun finishWithoutResult() {
        val data = Intent().apply {
            putExtra(EXTRA_CODE, 0)
        }
        finishWithResult(data)
    }

    // 处理锁屏密码与图片验证的返回结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                // The raw resultCode is passed on and the view model interprets it.
                viewModel.screenPswVerifyResult(resultCode, 1, statPageKey, extJumpTag)
            }

            101 -> {
                // A picture result with no data is ignored, so the activity stays open without
                // setting a result.
                if (data == null) {
                    return
                }

                // A missing extra counts as 0 and is passed on unchanged.
                val isVerifySuccess =
                    data.getIntExtra("picture_verify_success", 0)
                viewModel.pictureVerifyResult(isVerifySuccess, 1, statPageKey, extJumpTag)
            }
        }
    }

    companion object {
        private const val RESULT_CODE = 1000
        private const val CANCEL_VALUE = "cancel"
        private const val UNAVAILABLE_VALUE = "unavailable"
        private const val EXTRA_CODE = "authenticate_code"
        private const val EXTRA_MSG = "authenticate_msg"
        private const val POST_DELAY = 100L

        /**
         * Exposed as the message strings sent with cancel (3) and unavailable (2).
         */
        val cancelReason get() = CANCEL_VALUE
        val unavailableReason get() = UNAVAILABLE_VALUE
    }
}
