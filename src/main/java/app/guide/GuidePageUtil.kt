/*
 * Decides, from a scan's guide configuration, whether the cancel and market buttons of an install
 * guide page are hidden and what text the market button shows, and opens the guard web page. The
 * two market-button checks share the same page-type rules. Type 0 hides the button unless
 * guideMode is "1". Type 2 does the same, but only while the safeguard switch is on. Types 6 and
 * 100 always hide it. scanResultHidesMarketButton adds channel, scene and approval conditions on
 * top of these. getMarketButtonInfo maps the page type to a string resource and a text-size flag,
 * and type 7 picks among three outcomes through PelleNixHelper checks.
 */
package app.guide

import android.content.Context
import android.content.Intent
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.webkit.WebViewActivity
import app.common.util.AppLog
import app.detail.util.PackageNameUtils
import app.detail.util.PelleNixHelper
import app.safeguard.SafeguardSwitchManager
import app.scene.SceneState
import app.webview.WebViewArgsBuilder

/** 引导页工具类 */
object GuidePageUtil {

    /** 是否隐藏取消按钮 */
    @JvmStatic
    fun isCancelBtnHidden(result: GuideResult?): Boolean {
        // A null result, config or flag falls back to "", so only a flag of exactly "1" hides the
        // cancel button.
        val flag = result?.guideConfig?.cancelInstallFlag ?: ""
        AppLog.debug("GuidePageUtil", """isHideCancelBtn getServerHideCancelBtnFlag flag=${flag}""")
        return "1" == flag
    }

    /**
     * 是否隐藏引导页按钮, 是否隐藏市场应用按钮
     * @param result 扫描结果中的页面引导配置
     * @param extJumpParam 当前安装事件的来源参数
     * @param riskUiStrategy 当前的风险界面策略
     * @param isApprove 当前的应用是否已被认可
     * @return true 表示隐藏市场应用按钮
     */
    @JvmStatic
    fun scanResultHidesMarketButton(result: GuideResult?, extJumpParam: ExtJumpParam, riskUiStrategy: SceneState, isApprove: Boolean): Boolean {
        // A null result hides the market button instead of showing one with no configuration
        // behind it.
        if (result == null) {
            AppLog.warn("GuidePageUtil", "scanResultHideMarketButton guideResult is null, hide market button")
            return true
        }
        // Both values are null when guideConfig is null, so no page-type clause matches and only
        // the channel, whitelist or approval checks can hide the button.
        val guidePageType = result.guideConfig?.guidePageType
        val guideMode = result.guideConfig?.guideMode
        val isTxInstaller = PackageNameUtils.isTxChannel(extJumpParam)
        // Only these three scene types count as an empty strategy, and it matters only together
        // with isTxChannel.
        val isEmptyUiStrategy = ((riskUiStrategy is SceneState.EmptyScene) || (riskUiStrategy is SceneState.CompatibilityScene) || (riskUiStrategy is SceneState.SensitivePermScene))
        // A true channel status for the source package hides the button on its own.
        val isInWhiteList = ChannelWhiteListHelper.getChannelStatus(extJumpParam.channelPkg)
        AppLog.debug("GuidePageUtil", "scanResultHideMarketButton guidePageType = "
                + "${guidePageType}, guideMode = $guideMode, isApprove=$isApprove, isTx=${isTxInstaller && isEmptyUiStrategy}")
        // Any one clause is enough. For example, type 2 with guideMode "0" hides only while
        // safeguard is on, type 2 with guideMode "1" stays visible, and type 6 hides whatever the
        // mode.
        val isHideMarketButton = ((isTxInstaller && isEmptyUiStrategy)
                || isInWhiteList || isApprove || (guidePageType == 0 && (guideMode != "1"))
                || (guidePageType == 2 && SafeguardSwitchManager.isSafeguardOn() && (guideMode != "1"))
                || (guidePageType == 6) || (guidePageType == 100))
        AppLog.debug("GuidePageUtil", "scanResultHideMarketButton isHideMarketButton = $isHideMarketButton")
        return isHideMarketButton
    }

    /**
     * 获取窗口底部安装按钮的文本内容信息
     * @param guideResult 当前扫描结果, 通过判断引导页类型来设置不同的按钮文本
     * @param version 安装应用的版本号
     * @return [MarketBtnInfo]
     */
    @JvmOverloads
    fun getMarketButtonInfo(guideResult: GuideResult, version: String? = null): MarketBtnInfo {
        val context = AppUtil.getAppContext()
        // Types not listed, including 0 and 6, fall to the else branch, which uses the same text
        // as types 2, 103 and 106.
        when (guideResult.guideConfig.guidePageType) {
            1, 101 -> return MarketBtnInfo(btnText = context.resources.getString(2131886594), adapterTxtSize = true)
            2, 103, 106 -> return MarketBtnInfo(btnText = context.resources.getString(2131886120), adapterTxtSize = false)
            3 -> return MarketBtnInfo(btnText = context.resources.getString(2131886113), adapterTxtSize = false)
            // The string takes the app title from PelleNixHelper as its format argument, and these
            // are the entries that ask for text-size adaptation.
            4, 102, 104, 105, 107 -> return MarketBtnInfo(btnText = context.resources.getString(2131886474, PelleNixHelper.getAppTitle(context)), adapterTxtSize = true)
            5 -> return MarketBtnInfo(btnText = context.resources.getString(2131886115), adapterTxtSize = false)
            // The checks run in order: guide satisfied first, then the version check against the
            // given version (null when the caller omits it), and otherwise the same text as type
            // 5.
            7 -> {
                if (PelleNixHelper.isGuideSatisfied(context, guideResult.guideContent, guideResult.guideConfig)) {
                    return MarketBtnInfo(btnText = context.resources.getString(2131886588), adapterTxtSize = false)
                } else if (PelleNixHelper.isVersionSatisfied(context, guideResult.guideContent, version)) {
                    return MarketBtnInfo(btnText = context.resources.getString(2131886474, PelleNixHelper.getAppTitle(context)), adapterTxtSize = true)
                } else {
                    return MarketBtnInfo(btnText = context.resources.getString(2131886115), adapterTxtSize = false)
                }
            }
            else -> return MarketBtnInfo(btnText = context.resources.getString(2131886120), adapterTxtSize = false)
        }
    }

    /**
     * 是否隐藏引导页按钮, 是否隐藏市场应用按钮
     * @param guideResult 扫描结果中的页面引导配置
     * @return true 表示隐藏市场应用按钮
     */
    @JvmOverloads
    fun isHideMarketButton(guideResult: GuideResult): Boolean {
        // Here the result and its config are non-null, and channel, scene and approval are
        // ignored, so the answer matches only the page-type clauses of
        // scanResultHidesMarketButton.
        val guidePageType = guideResult.guideConfig.guidePageType
        val guideMode = guideResult.guideConfig.guideMode
        AppLog.debug("GuidePageUtil", """isHideMarketButton guidePageType = $guidePageType, guideMode = $guideMode""")
        val isHideMarketButton = ((guidePageType == 0 && (guideMode != "1"))
                || (guidePageType == 2 && SafeguardSwitchManager.isSafeguardOn() && (guideMode != "1"))
                || (guidePageType == 6) || (guidePageType == 100))
        AppLog.debug("GuidePageUtil", """isHideMarketButton isHideMarketButton = $isHideMarketButton""")
        return isHideMarketButton
    }

    /** 打开守护页面 */
    fun openGuardPage(context: Context) {
        // The built arguments travel in the "web.view.args" extra, and the five booleans are
        // passed positionally to WebViewArgsBuilder.
        context.startActivity(Intent(context, WebViewActivity::class.java).apply {
            putExtra("web.view.args", WebViewArgsBuilder.buildWebViewArguments(
                context.resources.getString(2131886307),
                "https://pages.example/sites/guard/static/index.html?at=1&ta=0&ht=1&ts=1&isGradualToolbar=true&isTranslucentBar=true&fc=0&sc=0&isShowLoading=false&immersive=4&ls=3&__pf__=detail&__barStyle__=0_2&toolbarType=3&pageStyle=2",
                false, false, true, false, true))
        })
    }

}
