/*
 * Builds risk-reminder UI pieces: a bitmap decode helper, a risk text whose trailing phrase is a
 * colored link, and an ICP warning dialog. The link text appends twoStr to riskDescribe, then
 * spans that phrase. Tapping the phrase opens WebViewActivity and logs a stat event chosen by
 * jumpType. The dialog shows a clickable appeal message only for one risk id, reports the tap and
 * starts an appeal web page for a result. Every shown dialog logs a display event.
 */
package com.oplus.appdetail.model.guide.risk.control

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.appcompat.app.AlertDialog

import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import com.oplus.appdetail.webkit.WebViewActivity
import com.oplus.appdetail.webkit.WebViewArguments

import app.stat.CdoStatManager
import app.stat.GuideStatReporter
import app.appeal.EnvConfig
import app.webview.WebViewArgsBuilder.buildAppInfoMap
import app.webview.WebViewArgsBuilder.buildUiParamsMap
import app.webview.WebViewArgsBuilder.buildWebConfigMap
import app.webview.WebViewArgsBuilder.buildWebViewArguments
import app.detail.util.BitmapUtils
import app.detail.util.UiUtil.applyAnimLevel
import util.buildClickableMessage
import app.dialog.AlertDialogBuilder
import theme.ThemeAttrResolver

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object RiskRemindDialogUtil {

    /**
     * Compared against jumpType in the link's click handler to choose which stat event follows the
     * page launch.
     */
    @JvmField
    val RISK_EXPLAIN_JUMP = "risk_explain_jump"

    @JvmField
    val RISK_AVOID_BINDING_DOWNLOAD_JUMP = "risk_avoid_binding_download_jump"

    @JvmStatic
    fun toBitmap(bs: ByteArray?): Bitmap? {
        return BitmapUtils.decodeBitmapSafely(bs)
    }

    /**
     * 构建带可点击链接的风险提示文本
     */
    @JvmStatic
    fun buildClickableRiskText(riskDescribe: String, twoStr: String, url: String?,
        tag: String?, jumpType: String): SpannableStringBuilder {
        // 完整的提示文本,riskDescribe+twoStr
        val textStr = riskDescribe + twoStr
        // The phrase is located with indexOf, so the first occurrence wins; for riskDescribe "abc"
        // and twoStr "de", textStr is "abcde", startIndex 3 and endIndex 5. An empty twoStr gives
        // 0 and 0.
        val len = textStr.length
        val twoLen = twoStr.length
        val startIndex = textStr.indexOf(twoStr)
        val endIndex = startIndex + twoLen

        val spanBuilder = SpannableStringBuilder()
        spanBuilder.append(textStr)
        val clickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // A null or empty url makes the tap do nothing, though the span is still colored
                // and clickable.
                if (url.isNullOrEmpty()) {
                    return
                }
                val context: Context = widget.context
                val intent = Intent(context, WebViewActivity::class.java)
                // WebViewActivity reads its arguments from the "web.view.args" extra, the same key
                // used in showNoICPDialog.
                intent.putExtra(
                    "web.view.args",
                    buildWebViewArguments(
                        "", url, false,
                        false, true, false, true
                    )
                )
                context.startActivity(intent)

                // Copies the common stat map for tag into a new HashMap before passing it to the
                // event.
                val statMap =
                    HashMap(CdoStatManager.getCommonStatMapByTag(tag))
                // A jumpType matching neither constant still opens the page but logs no event.
                if (RISK_EXPLAIN_JUMP == jumpType) {
                    CdoStatManager.performSimpleEvent(
                        "10005",
                        "1031",
                        statMap
                    )
                } else if (RISK_AVOID_BINDING_DOWNLOAD_JUMP == jumpType) {
                    CdoStatManager.performSimpleEvent(
                        "10005",
                        "1032",
                        statMap
                    )
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Drops the underline that ClickableSpan draws by default, leaving only the color
                // span to mark the link.
                ds.isUnderlineText = false
            }
        }
        // Because textStr ends with twoStr, indexOf never returns -1 here and endIndex never
        // exceeds len, so this check passes for every input.
        if (startIndex >= 0 && endIndex <= len) {
            // EXCLUSIVE_INCLUSIVE lets text inserted right after the phrase join the clickable
            // range.
            spanBuilder.setSpan(
                clickSpan,
                startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        // The link color is resolved from the application context theme, not from the widget's
        // context.
        val colorSpan = ForegroundColorSpan(
            ThemeAttrResolver.resolveColor(
                AppUtil.getAppContext(),
                R.attr.couiColorPrimary
            )
        )
        if (startIndex >= 0 && endIndex <= len) {
            // INCLUSIVE_EXCLUSIVE lets text inserted right before the phrase take the color, which
            // differs from the click span's flags.
            spanBuilder.setSpan(
                colorSpan,
                startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return spanBuilder
    }

    /**
     * Used as the negative-button handler; which is ignored.
     */
    @JvmStatic
    private fun dismissDialog(di: DialogInterface, which: Int) {
        di.dismiss()
    }

    /**
     * 显示ICP提示弹窗
     */
    @JvmStatic
    fun showNoICPDialog(
        fragment: Fragment, param: ExtJumpParam?, icpRisk: BaseRisk
    ): AlertDialog? {
        // Without a jump param no dialog is shown and no stat event is logged.
        if (param == null) {
            return null
        }
        // Only this exact risk id gets the appeal message; other risks show a title and a cancel
        // button alone.
        val icpFiling = "Android.RiskWare.ICP.Filing.A" == icpRisk.riskId
        val builder = AlertDialogBuilder(fragment.requireContext())
        builder.setTitle(R.string.gb_tip_title)
        if (icpFiling) {
            builder.setMessage(
                buildClickableMessage(fragment.requireActivity(),
                builder.context.getString(R.string.appeal_app_unfiled_risk),
                builder.context.getString(R.string.enbale_unfiled_appeal_new)
                ) {
                    // The tap work runs on the main dispatcher inside the fragment's lifecycle
                    // scope, so it is cancelled once that lifecycle is destroyed.
                    fragment.lifecycleScope.launch(Dispatchers.Main) {
                        GuideStatReporter.reportRiskItemClick(
                            icpRisk.riskId, param.channelPkg, param.pkg
                        )
                        val intent = Intent(it.context, WebViewActivity::class.java)
                        val wvArguments = WebViewArguments()
                        wvArguments.setTitle("")
                        wvArguments.h5Url = EnvConfig.getUnfiledAppealUrl()
                        wvArguments.forWebResult = true
                        wvArguments.uiParamsMap =
                            buildUiParamsMap(true, true, false, false, false)
                        wvArguments.webConfigMap =
                            buildWebConfigMap(false, true)
                        // Missing app name, package or signature are passed as empty strings.
                        wvArguments.apkInfoMap = buildAppInfoMap(
                            param.appName ?: "",
                            param.pkg ?: "",
                            param.apkSignature ?: ""
                        )
                        intent.putExtra("web.view.args", wvArguments)
                        // 跳转失败时忽略异常
                        try {
                            // The result returns to the fragment with request code 300; a failed
                            // launch is swallowed after the click was already reported.
                            fragment.startActivityForResult(intent, 300)
                        } catch (tr: Throwable) {
                        }
                    }
                }
            )
        }
        builder.setNegativeButton(R.string.cancel_button) { di, which ->
            dismissDialog(di,which)
        }
        applyAnimLevel(builder)
        // The message view can be looked up only after show() has created the dialog's views.
        val icpDialog = builder.show()
        if (icpFiling) {
            val tvMessage = icpDialog.findViewById<TextView>(android.R.id.message)
            // Without LinkMovementMethod, the ClickableSpan in the message never receives taps.
            tvMessage?.movementMethod = LinkMovementMethod.getInstance()
        }
        val statMap = HashMap<String, String>()
        // Records whether the appeal link was offered, which mirrors the risk-id check above.
        statMap["is_display_ICP_appeal"] = icpFiling.toString()
        statMap["ext_p_k"] = param.pkg ?: ""
        statMap["channel_pkg"] = param.channelPkg ?: ""
        statMap["dialog_type"] = "ICP_dialog"
        CdoStatManager.performSimpleEvent(
            "10006",
            "1042",
            statMap
        )
        // Returns the shown dialog so the caller can keep or dismiss it.
        return icpDialog
    }

}
