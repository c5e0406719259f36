/*
 * Wraps a v3 scanner item for the unfiled risk and replaces its plain description with text that
 * ends in an appeal link. The PhoneManagerV3Risk init runs first and sets the level, type, score
 * and statId from the item. This class's init then overwrites description and sets
 * explainLinkShown. The click handler reports the click and opens WebViewActivity on the appeal
 * URL from EnvConfig, passing the app's name, package and signature, and expects a result back
 * under request code 300.
 */
package com.oplus.appdetail.model.guide.repository.riskScan.risk

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.guide.repository.riskScan.ApkInfo2
import com.oplus.appdetail.model.guide.repository.riskScan.OplusScanResultPro
import com.oplus.appdetail.webkit.WebViewActivity
import com.oplus.appdetail.webkit.WebViewArguments
import app.appeal.EnvConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.stat.GuideStatReporter
import app.detail.util.SpannableHelper
import app.webview.WebViewArgsBuilder

/**
 * 未备案风险
 */
class PhoneManagerUnFiledRiskV3(apkInfo: ApkInfo2, riskItem: OplusScanResultPro.RiskItem) :
    PhoneManagerV3Risk(riskItem) {

    /**
     * This runs after the superclass init, so the scanner description assigned there is replaced
     * here.
     */
    init {
        setRiskDesc(riskItem.riskDescribe, apkInfo)
    }

    private fun setRiskDesc(riskDescribe: String, apkInfo: ApkInfo2) {
        // The resource hint is appended to the scanner's own description, and appealText is passed
        // separately as the link text.
        val allDesc = riskDescribe + AppUtil.getAppContext().getString(R.string.risk_hint_desc_4)
        val appealText = AppUtil.getAppContext().getString(2131886683)
        description =
            SpannableHelper.createClickableText(AppUtil.getAppContext(), allDesc, appealText) {
                // The work is launched on the main dispatcher in the lifecycle scope of the
                // clicked view's owner; if the view has no lifecycle owner, the safe calls skip it
                // and the click does nothing.
                it.findViewTreeLifecycleOwner()?.lifecycleScope?.launch(Dispatchers.Main) {
                    // The click is reported with this risk's id and the channel and target package
                    // before the page opens.
                    GuideStatReporter.reportRiskItemClick(
                        riskId,
                        apkInfo.channelPkg,
                        apkInfo.pkg,
                    )
                    val intent =
                        Intent(it.context, WebViewActivity::class.java)
                    val webArgs = WebViewArguments().apply {
                        setTitle("")
                        h5Url = EnvConfig.getUnfiledAppealUrl()
                        forWebResult = true
                        uiParamsMap = WebViewArgsBuilder.buildUiParamsMap(
                            true,
                            true,
                            false,
                            false,
                            false,
                        )
                        webConfigMap = WebViewArgsBuilder.buildWebConfigMap(
                            false,
                            true,
                        )
                        // A null app name, package or signature is passed as an empty string, so
                        // the map builder always receives non-null values.
                        apkInfoMap = WebViewArgsBuilder.buildAppInfoMap(
                            apkInfo.appName ?: "",
                            apkInfo.pkg ?: "",
                            apkInfo.appSign ?: "",
                        )
                    }
                    intent.putExtra("web.view.args", webArgs)
                    // findFragment throws when the view is not inside a fragment; runCatching
                    // swallows that and any failure to start the activity, so the click then
                    // silently does nothing. The result is delivered to that fragment with request
                    // code 300.
                    runCatching {
                        it.findFragment<Fragment>()
                            .startActivityForResult(intent, 300)
                    }
                }
            }
        // Marks that this description carries a link, unlike the plain text set by the parent
        // class.
        explainLinkShown = true
    }

}
