/*
 * Turns the cancel-install guide info from a server view-layer DTO into a guide type, a jump
 * parameter and a no-guide reason, then uses them to label the button and open the market.
 * parseGuideInfo must run first. Until then guideType is 0 and actionParam is empty, so
 * getButtonText gives the default text and jumpMarket takes the fallback path. jumpMarket builds a
 * market intent from actionParam, an ad model and a stat key. When the parameter is empty or
 * anything throws, it jumps through ExternalJumpUtil instead. Both paths then close the page with
 * onBackPressed.
 */
package com.oplus.appdetail.model.cancel

import android.content.Context
import android.content.Intent

import androidx.activity.ComponentActivity

import app.common.util.AppLog
import app.detail.util.MarketAppHelper
import app.detail.util.PelleNixHelper

import com.heytap.cdo.card.domain.dto.ViewLayerWrapDto
import com.heytap.cdo.card.domain.dto.installer.InstallerInfoDto
import com.oplus.appdetail.R
import com.oplus.appdetail.model.external.ExternalJumpUtil
import com.oplus.appdetail.model.external.JumpUrlBuilder as InstallStatKeyBuilder
import com.oplus.appdetail.model.external.YStatEntry
import com.oplus.appdetail.model.finish.InstallStatParams

import ad.AdHelper

/**
 * 取消安装 - 引导处理器
 *
 * 负责解析引导信息和处理引导跳转逻辑
 */
class CancelInstallGuideHelper(
    private val context: Context,
    private val extJumpParam: CancelInstallExtParam,
    private val guideStatInfo: InstallStatParams
) {
    companion object {
        private const val LOG_TAG = "CancelInstallGuideHelper"
        /**
         * Used when ext is absent, when a key is missing or not an Int, or when parsing throws.
         * 200 matches no case in getButtonText, so it gets the see-more text with a warning.
         */
        private const val DEFAULT_GUIDE_TYPE = 200
    }

    /**
     * 引导类型
     */
    var guideType: Int = 0
        /**
         * Written only by parseGuideInfo. It stays 0 before that, which getButtonText treats as
         * unknown.
         */
        private set

    /** 跳转参数 */
    private var actionParam: String = ""

    /** 无引导原因 */
    var noGuideReason: Int = 0
        private set

    /** 安装信息 DTO */
    var installerInfoDto: InstallerInfoDto? = null
        private set

    /**
     * 按钮文字
     */
    fun getButtonText(): String {
        // Types 201 and 206 insert the app title into the open-app text. Example: guideType 204
        // gives the see-more text.
        return when (guideType) {
            201, 206 -> context.resources.getString((R.string.open_app_guide_text), PelleNixHelper.getAppTitle(context))
            202 -> context.getString(R.string.change_relate_app)
            203, 204, 205, 207 -> context.getString(R.string.see_more_app)
            else -> {
                // 未知类型使用默认文案
                AppLog.warn(LOG_TAG, "getButtonText: unknown guideType=$guideType, use default")
                context.getString(R.string.see_more_app)
            }
        }
    }

    /**
     * 跳转到市场
     * @param activity ComponentActivity
     */
    fun jumpMarket(activity: ComponentActivity) {
        AppLog.debug(LOG_TAG, "jumpMarket: guideType=$guideType")
        try {
            if (actionParam.isEmpty()) {
                jumpMarketFallback(activity)
                AppLog.warn(LOG_TAG, "jumpMarket: actionParam is null or empty, use fallback jump")
            } else {
                // Uses the DTO kept by parseGuideInfo, which may be null when the layer carried
                // none.
                val adModel = AdHelper.fromInstallerInfo(installerInfoDto, extJumpParam.pkgName)
                val intent = Intent()
                intent.setPackage(MarketAppHelper.getMarketPackage())
                val key = InstallStatKeyBuilder.buildCancelInstallKey(
                    YStatEntry(guideType),
                    extJumpParam,
                    guideStatInfo.installType
                )
                intent.data = AdHelper.getMarketUri(actionParam, adModel, key)
                // The ad click is reported only on this path, not on the fallback.
                AdHelper.reportAdClick(adModel)
                activity.startActivity(intent)
                activity.onBackPressed()
            }
        } catch (t: Throwable) {
            // Any throw above, including a failed startActivity, falls back to the home jump.
            jumpMarketFallback(activity)
            AppLog.warn(LOG_TAG, "jump to market fail = ${t.message}")
        }
    }

    /**
     * 兜底方案：跳转到市场首页
     * @param activity ComponentActivity
     */
    private fun jumpMarketFallback(activity: ComponentActivity) {
        AppLog.debug(LOG_TAG, "jumpMarketFallback: guideType=$guideType, reason=fallback to home")
        // A null channel package is passed on as an empty string.
        val channelPkg = extJumpParam.channelPkg ?: ""
        val stat = InstallStatKeyBuilder.buildCancelInstallKey(
            YStatEntry(guideType),
            extJumpParam,
            guideStatInfo.installType
        )
        ExternalJumpUtil.jumpExternalWithKey(activity, stat, null, -1, channelPkg)
        activity.onBackPressed()
    }

    /**
     * 解析引导信息
     * @param viewLayerDto ViewLayerWrapDto
     */
    fun parseGuideInfo(viewLayerDto: ViewLayerWrapDto) {
        try {
            // Stored even when ext turns out null, so jumpMarket can still build an ad model from
            // it.
            installerInfoDto = viewLayerDto.installerInfoDto
            val ext = installerInfoDto?.ext

            if (ext == null) {
                AppLog.debug(LOG_TAG, "parseGuideInfo: ext is null, use default values")
                // In this branch actionParam and noGuideReason are left untouched.
                guideType = DEFAULT_GUIDE_TYPE
                return
            }

            // Each key falls back on its own. Example: a Long 201 fails the as? Int check and
            // yields 200.
            guideType = ext["cancel_install_guide_type"] as? Int ?: DEFAULT_GUIDE_TYPE
            actionParam = ext["cancel_install_guide_actionParam"] as? String ?: ""
            noGuideReason = ext["cancel_install_no_guide_reason"] as? Int ?: 0
            AppLog.debug(
                LOG_TAG,
                "parseGuideInfo: guideType=$guideType," +
                        "guideActionParam=$actionParam, noGuideReason=$noGuideReason"
            )
        } catch (t: Throwable) {
            // Only guideType is reset here. Fields assigned before the throw keep their values.
            guideType = DEFAULT_GUIDE_TYPE
            AppLog.error(LOG_TAG, "parseGuideInfo error: ${t.message}")
        }
    }
}
