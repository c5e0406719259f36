/*
 * Reports risk-dialog analytics through CdoStatManager: one shown event and several button-click
 * events. Each event is built from the common stat map for the caller's jump tag, plus the
 * dialog's style id and template type. The public track methods differ only in the event id they
 * hand to one private sender. Any exception raised while building or sending is logged, not thrown
 * to the caller.
 */
package com.oplus.appdetail.modelv2.riskDialog

import com.oplus.appdetail.modelv2.guide.helper.*
import app.common.util.AppLog
import app.stat.CdoStatManager
import com.oplus.appdetail.modelv2.guide.helper.GuideDataSource

/**
 * 对话框统计辅助类
 */
internal class RiskDialogAnalytics(private val dataFetcher: GuideDataSource) {

    fun trackDialogShown(config: DialogConfig) {
        try {
            val localMap = HashMap<String, String>().apply {
                // Common fields go in first, so the style and template entries written after them
                // replace any same-named keys from the common map.
                putAll(CdoStatManager.getCommonStatMapByTag(dataFetcher.jumpParam.extJumpTag))
                put("oper_style_id", config.dialogId)
                put("oper_template_id", config.templateType)
            }
            CdoStatManager.performSimpleEvent(
                "10006",
                "1029",
                localMap
            )
        } catch (e: Exception) {
            AppLog.error(TAG, "Failed to track dialog shown: ${e.message}")
        }
    }

    fun trackAppRecoClick(config: DialogConfig) {
        sendButtonEvent(config, "1002")
    }

    fun trackTextClick(config: DialogConfig, ent_app_name: String? = null) {
        // Shares event id 1036 with trackContinueClick; only this method can add an entered app
        // name.
        sendButtonEvent(config, "1036", ent_app_name)
    }

    /** The continue-install button of a configured dialog (the confirm dialog's 1036 event). */
    fun trackContinueClick(config: DialogConfig) {
        sendButtonEvent(config, "1036")
    }

    fun trackAppNameVerify(config: DialogConfig) {
        sendButtonEvent(config, "1035")
    }

    private fun sendButtonEvent(config: DialogConfig, eventId: String, ent_app_name: String? = null) {
        try {
            val localMap = HashMap<String, String>().apply {
                putAll(CdoStatManager.getCommonStatMapByTag(dataFetcher.jumpParam.extJumpTag))
                put("oper_style_id", config.dialogId)
                put("oper_template_id", config.templateType)
                // The name is added only when it is non-null and not blank. For example, "  " is
                // dropped and the key is left out entirely.
                ent_app_name?.let { if (it.isNotBlank()) put("enter_app_name", it) }
            }
            CdoStatManager.performSimpleEvent(
                "10005",
                eventId,
                localMap
            )
        } catch (e: Exception) {
            AppLog.error(TAG, "Failed to track button click: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "DialogAnalytics"
    }
}
