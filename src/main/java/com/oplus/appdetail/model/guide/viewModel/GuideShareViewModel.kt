/*
 * Holds state shared by the external-jump guide pages: a refresh signal, a page index, and the
 * safeguard switch status loaded at creation. It also sends statistics. One is the game channel
 * read from the APK behind the jump's package URI, timed and sent as a single event. The other is
 * the experiment plan, mapped to a shunt code. updateShuntIndex compares the cached switch status
 * with a fresh load so callers learn when it changed.
 */
package com.oplus.appdetail.model.guide.viewModel

import android.net.Uri
import androidx.core.net.toFile
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.assist.game.gameservice.utils.apkchannel.ApkChannelReader
import com.heytap.cdo.security.domain.pellenix.GuideResult
import app.common.util.AppLog
import app.safeguard.SafeguardSwitchManager
import app.stat.CdoStatManager
import com.oplus.appdetail.model.experiment.ExperimentManager
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import torvalix.ExtJumpHelper
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.common.lifecycle.LiveDataHolder

/**
 * Desc: 外链跳转页面共享的ViewModel
 */
class GuideShareViewModel(var extJumpParam: ExtJumpParam): ViewModel() {
    // 对照平台 safeguard 的 switchStatus
    private var expShuntFlag: Int = SafeguardSwitchManager.loadSwitchStatus()

    /**
     * Carries no data; each post only signals observers to refresh.
     */
    val refreshLiveData  = LiveDataHolder<Unit>()

    /**
     * Holds the index sent through postIndex; postValue lets callers on any thread send it.
     */
    val indexLiveData = LiveDataHolder<Int>()

    fun refresh() {
        refreshLiveData.postValue(Unit)
    }

    fun isFullDecouple(): Boolean = extJumpParam?.isFullDecouple ?: false

    fun postIndex(index: Int) {
        indexLiveData.postValue(index)
    }

    /**
     * 解析渠道号并上报
     */
    fun parseAndStatChannel(guideResult: GuideResult?) {
        // 使用 viewModelScope 让协程随 VM 生命周期自动取消
        viewModelScope.launch {
            AppLog.debug(TAG, "appName = ${extJumpParam?.appName}, pkg = ${extJumpParam?.pkg}, txGame flag = ${guideResult?.txGame}")

            // Only a result whose txGame is exactly "1" gets channel parsing. A null result or any
            // other value returns before timing or reporting starts.
            if (guideResult?.txGame != "1") return@launch
            val startTime = System.currentTimeMillis()
            runCatching {
                val uriString = extJumpParam?.packageUri
                // A missing URI ends the block normally, so no report is sent and onSuccess still
                // logs success.
                if (uriString.isNullOrEmpty()) {
                    AppLog.debug(TAG, "packageUri is null or empty")
                    return@runCatching
                }

                val uri = Uri.parse(uriString)
                // toFile throws for a URI whose scheme is not file. That exception reaches
                // onFailure and is reported as noChannelId.
                val apkFilePath = uri.toFile().path
                AppLog.debug(TAG, "apkFilePath = $apkFilePath")

                // 阻塞调用移至 IO，结果即提取后的字符串
                val gameChannelCode = withContext(Dispatchers.IO) {
                    // Runs the blocking APK read on IO. The measured time covers this read plus
                    // the URI parsing before it.
                    ApkChannelReader.getChannel(apkFilePath)
                }

                AppLog.debug(TAG, "${extJumpParam?.appName} gameChannelCode = $gameChannelCode")

                reportParsingStat(
                    extJumpParam, gameChannelCode,
                    System.currentTimeMillis() - startTime, ""
                )
            }.onFailure { e ->
                AppLog.debug(TAG, "parseAndStatChannel error: $e")

                // Time is still measured from the start, so a failure reports how long it took to
                // fail. An exception with no message sends an empty string.
                reportParsingStat(
                    extJumpParam, "noChannelId",
                    System.currentTimeMillis() - startTime, e.message ?: ""
                )
            }.onSuccess {
                AppLog.debug(TAG, "parseAndStatChannel success")
            }
        }
    }

    /**
     * 专门处理解析渠道耗时的埋点
     * @param time 读取耗时
     * @param erroMsg 出错日志
     */
    private fun reportParsingStat(
        param: ExtJumpParam?,
        gameChannelCode: String,
        time: Long, erroMsg: String
    ) {
        // Starts from the common stat map for this jump's tag, then sets the three parsing keys
        // for this run. For example, 42 ms is sent as "42".
        val extMaps = CdoStatManager.getCommonStatMapByTag(ExtJumpHelper.extractExtJumpTag(param))
        val pageParams: MutableMap<String, String> = HashMap<String, String>()
        pageParams.putAll(extMaps)
        pageParams["game_channel_code"] = gameChannelCode
        pageParams["error_msg"] = erroMsg
        pageParams["parsing_time"] = time.toString()

        CdoStatManager.performSimpleEvent("10002", "233", pageParams)
    }

    /**
     * 对照实验分流标记上报
     */
    fun reportExperimentShunt() {
        // planA maps to "1", planB to "2", planC to "3", and any other value to "0".
        val style = when (ExperimentManager.getExpProtectPlan()) {
            "planA" -> "1"
            "planB" -> "2"
            "planC" -> "3"
            else -> "0"
        }

        // Writes the code under client_exp_shunt in the common stats for this jump's tag rather
        // than sending an event of its own.
        CdoStatManager.updateCommonStat(extJumpParam.extJumpTag, "client_exp_shunt", style)
    }

    /**
     * 更新平台的分流标记
     */

    fun updateShuntIndex(): Boolean {
        // The status is loaded once to compare and again to store. For example, with 0 cached and
        // a new load of 1, the call returns true and caches 1. The next call then returns false if
        // the status stays 1.
        val shouldChange = expShuntFlag != SafeguardSwitchManager.loadSwitchStatus()
        if (shouldChange) {
            expShuntFlag = SafeguardSwitchManager.loadSwitchStatus()
        }
        return shouldChange
    }

    companion object {
        private const val TAG = "GuideShareViewModel"
    }
}
