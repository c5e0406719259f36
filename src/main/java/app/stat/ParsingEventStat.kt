/*
 * Reports parsing progress, parsing dialogs and union game dialogs. It also gathers environment
 * facts (network, game mode, storage permission, browser version) into the common stat map kept
 * per tag in CdoStatManager. Track reports read that common map back with getCommonStatMapByTag
 * and merge it with their own keys. reportGameModeStatus and reportBrowserSupport only write to it
 * and send no event. When keys clash, merge order decides which value wins, because a later put or
 * putAll replaces earlier entries.
 */
package app.stat

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import app.router.CdoRouter
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.common.util.AppUtil
import com.nearme.network.connect.NetworkConnectivity

object ParsingEventStat {

    fun reportTrackStat(trackId: String, extraParams: HashMap<String, String>?) {
        val params = HashMap<String, String>()
        // The tag's common map goes in first, so extraParams override it on shared keys; a null
        // extraParams leaves only the common map.
        params.putAll(CdoStatManager.getCommonStatMapByTag(trackId))
        extraParams?.let { params.putAll(it) }
        CdoStatManager.performSimpleEvent("10002", "235", params)
    }

    fun reportTrackError(
        trackId: String,
        errorMsg: String?,
        errorCode: Int
    ) {
        CdoStatManager.performSimpleEvent("10011", "101", HashMap<String, String>().apply {
            // msg and err_code are put after the common map, so they replace any same-named
            // entries from it; a null errorMsg becomes an empty string.
            putAll(CdoStatManager.getCommonStatMapByTag(trackId))
            put("msg", errorMsg ?: "")
            put("err_code", errorCode.toString())
        })
    }

    fun reportParsingResult(
        pageStatMap: Map<String, String>,
        parsingResult: String,
        parsingTimeMills: Long,
        parsingStage: String,
        tag: String
    ) {
        val params = HashMap(pageStatMap).apply {
            // 解析结果
            put("parsing_result", parsingResult)
            // 解析阶段
            put("parsing_stage", parsingStage)
            // 解析耗时
            put("parsing_time", parsingTimeMills.toString())
            // Added last, so common tag entries replace both page and parsing keys on any clash.
            putAll(CdoStatManager.getCommonStatMapByTag(tag))
        }
        CdoStatManager.performSimpleEvent("10002", "224", params)
    }

    fun reportPageStat(pageStatMap: Map<String, String>) {
        val params = HashMap(pageStatMap)
        CdoStatManager.performSimpleEvent("10002", "223", params)
    }

    fun reportParsingDialogShow(pageStatMap: Map<String, String>, dialogType: String) {
        val params = HashMap(pageStatMap).apply {
            // 弹窗类型
            put("parsing_exp_dialog", dialogType)
        }
        CdoStatManager.performSimpleEvent("10006", "1031", params)
    }

    fun reportParsingDialogClick(pageStatMap: Map<String, String>, dialogType: String, clickType: String) {
        val params = HashMap(pageStatMap).apply {
            // 弹窗类型
            put("parsing_exp_dialog", dialogType)
            // 点击类型
            put("dialog_click_type", clickType)
        }
        CdoStatManager.performSimpleEvent("10005", "1041", params)
    }

    /**
     * Sends the map as a dialog exposure under the same "10006"/"1042" pair as DialogStat, copying
     * it into a new HashMap first.
     */
    fun reportExtStat(extStat: Map<String, String>) {
        CdoStatManager.performSimpleEvent(
            "10006", "1042", HashMap<String, String>().apply {
                putAll(extStat)
            }
        )

    }

    fun reportDialogButtonClick(extStat: Map<String, String>, dialogBtnType: String) {
        CdoStatManager.performSimpleEvent(
            "10005", "1052", HashMap<String, String>().apply {
                // btn_type is put before extStat, so a btn_type already present in extStat wins
                // over dialogBtnType.
                put("btn_type", dialogBtnType)
                putAll(extStat)
            }
        )

    }

    fun reportUnionGameDialogShow(pageStatMap: Map<String, String>, unionGameServerPkgName: String, unionGameDialogVerType: String) {
        val params = HashMap(pageStatMap)
        // 弹窗类型
        params["dialog_type"] = "gc_ver_dialog"
        // 服务器包名
        params["server_p_k"] = unionGameServerPkgName
        // 弹窗版本类型
        params["dialog_ver_type"] = unionGameDialogVerType
        // Unlike the other reports here, this goes through GuideStatReporter rather than calling
        // performSimpleEvent directly.
        GuideStatReporter.reportPageEvent(params)
    }

    fun reportUnionGameDialogClick(pageStatMap: Map<String, String>, clickType: String, unionGameServerPkgName: String, unionGameDialogVerType: String) {
        val params = HashMap(pageStatMap)
        // 弹窗类型
        params["dialog_type"] = "gc_ver_dialog"
        // 服务器包名
        params["server_p_k"] = unionGameServerPkgName
        // 弹窗版本类型
        params["dialog_ver_type"] = unionGameDialogVerType
        GuideStatReporter.reportButtonClick(clickType, params)
    }

    /**
     * No event is sent here. The map is only merged into the common map for tag, so track events
     * read afterwards by tag, such as reportTrackStat, carry these keys.
     */
    fun reportGameModeStatus(tag:String, gameHash: String?, guideResult: GuideResult?) {
        val params = LinkedHashMap<String, String>()
        // gc 的 hash 值
        params["gc_hash"] = gameHash?:""
        // 手机联网状态
        val appNetwork = try {
            // Any throwable during the lookup records "network:null", while a null at any step of
            // the safe-call chain records an empty string.
            CdoRouter.getServiceWithContext(NetworkConnectivity::class.java, AppUtil.getAppContext())?.networkInfoFromCache?.networkState?.name
        } catch (ex: Throwable) {
            "network:null"
        }
        params["app_network"] = appNetwork?:""
        // Without a guideResult the three game mode keys are left out entirely rather than set to
        // empty.
        if(guideResult != null) {
            // 游戏模式开关：0 关闭 1 打开
            params["gc_mode_open"] = if (guideResult.guideConfig.isGameModeSwitch) "1" else "0"
            // 是否命中游戏模式：0 未命中 1 命中
            params["gc_mode"] = if (guideResult.guideConfig.isGameModeHit) "1" else "0"
            // Fail reason codes outside "1" to "4", including null, record an empty string.
            val newGameModeFailReason = guideResult.newGameModeFailReason
            // "un_hit_shunt" 未命中分流
            // "un_hit_new_mode" 未命中新旧模式
            // "un_verify" 没有验证通过
            // "un_hit_white_list" 没有命中白名单
            params["new_game_mode_fail_reason"] = when (newGameModeFailReason) {
                "1" -> "un_hit_shunt"
                "2" -> "un_hit_new_mode"
                "3" -> "un_verify"
                "4" -> "un_hit_white_list"
                else -> ""
            }
        }
        // 是否有文件读取权限： 0 无， 1 有
        val hasFilePermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 (R) the check is all-files access via isExternalStorageManager. On
            // earlier versions it is whether READ_EXTERNAL_STORAGE is granted.
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(AppUtil.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
        params["external_storage_permission"] = if (hasFilePermission) "1" else "0"
        CdoStatManager.updateCommonStatMapByTag(tag, params)
    }

    fun reportBrowserSupport(trackId: String, browserSupport: Boolean) {
        // The version code and name are read for a fixed browser package on this device and stored
        // alongside the support flag.
        val browserParams = HashMap<String, String>().apply {
            // 浏览器是否支持
            put("browser_support", if (browserSupport) "1" else "0")
            // 浏览器安装版本号
            put("browser_ver_code", AppUtil.getAppVersionCode(AppUtil.getAppContext(), "com.heytap.browser").toString())
            // 浏览器安装版本名
            put("browser_ver_name", AppUtil.getAppVersionName(AppUtil.getAppContext(), "com.heytap.browser"))
        }
        // Like reportGameModeStatus, this only updates the common map for trackId, so the values
        // appear in later track events read by that tag.
        CdoStatManager.updateCommonStatMapByTag(trackId, browserParams)
    }
}
