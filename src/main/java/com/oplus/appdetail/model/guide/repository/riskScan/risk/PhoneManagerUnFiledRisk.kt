/*
 * Builds a V2 risk whose description gets a clickable span that opens an in-app WebView appeal
 * page for this app. The click reports a stat, fills WebViewArguments with the app's name, package
 * and signature, and starts WebViewActivity for a result from the hosting fragment.
 */
package com.oplus.appdetail.model.guide.repository.riskScan.risk

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.guide.repository.riskScan.ApkInfo2
import com.oplus.appdetail.model.guide.repository.riskScan.OplusScanResult
import app.detail.util.SpannableHelper
import app.stat.GuideStatReporter
import app.appeal.EnvConfig
import app.webview.WebViewArgsBuilder
import com.oplus.appdetail.webkit.WebViewActivity
import com.oplus.appdetail.webkit.WebViewArguments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PhoneManagerUnFiledRisk(apkInfo: ApkInfo2, riskItem: OplusScanResult.RiskItem) :
    PhoneManagerV2Risk(riskItem) {
    init {
        setRiskDesc(riskItem.riskDescribe, apkInfo)
    }

    private fun setRiskDesc(riskDesc: String, apkInfo: ApkInfo2) {
        val desc =
            riskDesc + AppUtil.getAppContext().getString(2131886155)
        val str = AppUtil.getAppContext().getString(2131886684)
        description = (SpannableHelper.buildClickableText(AppUtil.getAppContext(), desc, str) {
            // The work runs in the clicked view's lifecycle scope; if the view has no lifecycle
            // owner, the click does nothing.
            it.findViewTreeLifecycleOwner()?.lifecycleScope?.launch(Dispatchers.Main) {
                GuideStatReporter.reportRiskItemClick(riskId, apkInfo.channelPkg, apkInfo.pkg)
                val intent = Intent(it.context, WebViewActivity::class.java)
                intent.putExtra("web.view.args", WebViewArguments().apply {
                    setTitle("")
                    h5Url = EnvConfig.getUnfiledAppealUrl()
                    forWebResult = true
                    uiParamsMap =
                        WebViewArgsBuilder.buildUiParamsMap(true, true, false, false, false)
                    webConfigMap = WebViewArgsBuilder.buildWebConfigMap(false, true)
                    // Null app fields become empty strings, so the map always holds all three
                    // values.
                    apkInfoMap = WebViewArgsBuilder.buildAppInfoMap(
                        apkInfo.appName ?: "",
                        apkInfo.pkg ?: "",
                        apkInfo.appSign ?: ""
                    )

                })
                // findFragment throws when the view is not inside a fragment; runCatching swallows
                // that and any start failure, so the page simply does not open. Request code 300
                // identifies the result.
                runCatching {
                    it.findFragment<Fragment>().startActivityForResult(intent, 300)
                }
            }
        })
        explainLinkShown = true
    }
}
