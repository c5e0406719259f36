/*
 * Builds flat string maps of statistics and passes each to CdoStatManager.performSimpleEvent under
 * a fixed category and event code. Page, button or card maps are merged in order, so later maps
 * overwrite earlier keys, and then fixed fields are set. Resource and card exposure reports also
 * derive fields from the resource's res_ext stat, its icon type and a Base64 form of its ad
 * content. Card exposure is gated by the card's one-second readiness check.
 */
package app.stat.report

import android.text.TextUtils
import android.util.Base64
import app.stat.CdoStatManager
import com.heytap.cdo.common.domain.dto.ResourceDto
import com.oplus.appdetail.model.finish.manager.IconEffectType
import java.io.UnsupportedEncodingException

object ReportUtils {

    @JvmStatic
    fun reportPageButtonStat(pageStat: Map<String, String>, buttonStat: Map<String, String>) {
        val statMap = hashMapOf<String, String>()
        statMap.putAll(pageStat)
        // Button values override page values that share a key.
        statMap.putAll(buttonStat)
        CdoStatManager.performSimpleEvent("10008", "1100", statMap)
    }

    /** 跳转结果 */
    @JvmStatic
    fun reportJumpResult(
        pageStatMap: HashMap<String, String>,
        buttonStat: Map<String, String>,
        jumpResult: String,
        resultCode: String,
        jumpUrl: String) {
        val statMap = hashMapOf<String, String>()
        statMap.putAll(pageStatMap)
        statMap.putAll(buttonStat)
        // These fixed keys are set after the merge, so they replace any jump_url, jump_result or
        // result_code carried in the input maps.
        statMap["jump_url"] = jumpUrl
        statMap["jump_result"] = jumpResult
        statMap["result_code"] = resultCode
        CdoStatManager.performSimpleEvent("10008", "1104", statMap)
    }

    /** 唤端结果 */
    @JvmStatic
    fun reportJumpAction(
        pageStatMap: Map<String, String>,
        buttonStat: Map<String, String>,
        eventResult: String,
        url: String?) {
        val statMap = hashMapOf<String, String>()
        statMap.putAll(pageStatMap)
        statMap.putAll(buttonStat)
        statMap["jump_result"] = eventResult
        // A null url is reported as an empty string.
        statMap["jump_url"] = url ?: ""
        CdoStatManager.performSimpleEvent("10008", "1105", statMap)
    }

    @JvmStatic
    fun reportStat1102(pageStatMap: Map<String, String>, cardStatMap: Map<String, String>?) {
        val statMap = hashMapOf<String, String>()
        statMap.putAll(pageStatMap)
        // A null or empty card map adds nothing, and only the page map is sent.
        if (cardStatMap?.isNotEmpty() == true) {
            statMap.putAll(cardStatMap)
        }
        CdoStatManager.performSimpleEvent("10008", "1102", statMap)
    }

    @JvmStatic
    fun reportStat1101(pageStatMap: Map<String, String>, cardStatMap: Map<String, String>?) {
        val statMap = hashMapOf<String, String>()
        statMap.putAll(pageStatMap)
        if (cardStatMap?.isNotEmpty() == true) {
            statMap.putAll(cardStatMap)
        }
        CdoStatManager.performSimpleEvent("10008", "1101", statMap)
    }

    @JvmStatic
    fun reportCardStat1103(pageStatMap: Map<String, String>,
                           cardStatMap: Map<String, String>?,
                           key: String,
                           cardCode: String) {
        val statMap = hashMapOf<String, String>()
        statMap.putAll(pageStatMap)
        if (cardStatMap?.isNotEmpty() == true) {
            statMap.putAll(cardStatMap)
        }
        // card_key and card_code are written last and win over the same keys from either map.
        statMap["card_key"] = key
        statMap["card_code"] = cardCode
        CdoStatManager.performSimpleEvent("10008", "1103", statMap)
    }

    @JvmStatic
    fun reportResourceExposure(resourceDto: ResourceDto,
                               isBtnClick: Boolean,
                               cardKey: Int,
                               cardCode: Int,
                               index: Int,
                               statCode: Map<String, String>) {
        val map = hashMapOf<String, String>()
        map["pkg"] = resourceDto.pkgName
        map["click_type"] = if (isBtnClick) "btn" else "icon"
        map["ad_id"] = resourceDto.adId.toString()
        map["pos_id"] = resourceDto.adPos
        // res_ext feeds dsp_src and module_id by dash-splitting; when it is absent, both become
        // empty strings.
        val resExt = resourceDto.stat?.get("res_ext")
        val dspSrc = parseDspSrc(resExt)
        map["dsp_src"] = dspSrc
        map["card_key"] = cardKey.toString()
        map["card_code"] = cardCode.toString()
        map["index"] = index.toString()
        val moduleId = parseModuleId(resExt)
        map["module_id"] = moduleId
        val type = getIconEffectType(resourceDto)
        map["icon_effect_type"] = type.toString()
        val adContent = encodeBase64(resourceDto.adContent)
        map["ad_content"] = adContent
        map["src_key"] = resourceDto.srcKey
        map["res_ext"] = resExt.toString()
        // statCode is merged last, so any of its keys overrides the computed values above.
        map.putAll(statCode)
        CdoStatManager.performSimpleEvent("10008", "1200", map)
    }

    @JvmStatic
    fun reportCardExposure(exposureCard: ExposureCard, outStat: Map<String, String>, cardCode:Int) {
        //重复的曝光
        if (!exposureCard.isExposureReady()) return //直接忽略
        var resources = exposureCard.getResources()
        if (resources == null || resources.isEmpty()) return
        // Any Throwable while building or sending the report is swallowed, so one bad resource
        // loses the whole card report without an error.
        try {
            reportCardExposureInternal(resources, outStat, cardCode)
        } catch (e: Throwable) {
            //异常忽略
        }
    }

    /**
     * 卡片曝光上报逻辑
     *  * 所有的item的数据都拼接在 opt_obj 里
     *  *
     *  * @param outStat      item之外的其他数据
     *  * @param cardCode     卡片 code
     */
    private fun reportCardExposureInternal(resources: List<ResourceDto>?, outStat: Map<String, String>, cardCode: Int) {
        // Each resource becomes one record of twelve dash-joined fields ending in ';', and all
        // records are concatenated into opt_obj; for example, two resources give "0-…;1-…;".
        val map = HashMap<String, String>()
        val stringBuilder = StringBuilder()
        resources?.forEachIndexed { index, resourceDto ->
            resourceDto?.let {
                val odsId = it.stat?.get("ods_id").orEmpty()
                val resExt = it.stat?.get("res_ext").orEmpty()
                stringBuilder.append(index)
                stringBuilder.append("-")
                stringBuilder.append(odsId)
                stringBuilder.append("-")
                stringBuilder.append(it.appId)
                stringBuilder.append("-")
                stringBuilder.append(it.adId)
                stringBuilder.append("-")
                stringBuilder.append(it.adPos)
                stringBuilder.append("-")
                stringBuilder.append(parseDspSrc(resExt))
                stringBuilder.append("-")
                stringBuilder.append(parseModuleId(resExt))
                stringBuilder.append("-")
                stringBuilder.append(getIconEffectType(it))
                stringBuilder.append("-")
                // The ninth field repeats the position counted from one, so index 0 is written as
                // 1.
                stringBuilder.append(index + 1)
                stringBuilder.append("-")
                stringBuilder.append(encodeBase64(it.adContent))
                stringBuilder.append("-")
                stringBuilder.append(it.srcKey)
                stringBuilder.append("-")
                stringBuilder.append(resExt)
                stringBuilder.append(";")
            }
        }
        map["opt_obj"] = stringBuilder.toString()
        map["card_code"] = cardCode.toString()
        // outStat is added after opt_obj and card_code and overwrites them if it carries those
        // keys.
        map.putAll(outStat)
        CdoStatManager.performSimpleEvent("10006", "1100", map)
    }

    @JvmStatic
    private fun getIconEffectType(resourceDto: ResourceDto): Int {
        // A non-empty GIF icon URL wins over iconStyle. Only without one does iconStyle 1 select
        // the static-and-scan type; any other case gets the normal static type.
        return if (!TextUtils.isEmpty(resourceDto.gifIconUrl)) {
            IconEffectType.DYNAMIC_ICON.type
        } else if (resourceDto.getIconStyle() == 1) {
            IconEffectType.STATIC_AND_SCAN_ICON.type
        } else {
            IconEffectType.NORMAL_STATIC_ICON.type
        }
    }

    /** 解析 resExt 值：按 "-" 分割后取第 21 段 */
    private fun parseDspSrc(str: String?): String {
        if (!TextUtils.isEmpty(str)) {
            val strings = str?.split("-")
            // Index 21 is zero-based, so at least 22 pieces are needed; a string that splits into
            // 21 pieces gives an empty result.
            if ((strings?.size ?: 0) > 21) {
                return strings?.get(21).orEmpty()
            }
        }
        return ""
    }

    /** 解析 resExt 值：按 "-" 分割后取第 6 段 */
    private fun parseModuleId(str: String?): String {
        if (!TextUtils.isEmpty(str)) {
            val strings = str?.split("-")
            // At least 7 pieces are needed: "0-1-2-3-4-5-6" gives "6", and "0-1-2" gives an empty
            // string.
            if ((strings?.size ?: 0) > 6) {
                return strings?.get(6).orEmpty()
            }
        }
        return ""
    }

    private fun encodeBase64(content: String?): String {
        try {
            // Null or empty content gives an empty string. Otherwise the bytes are encoded with
            // Base64.DEFAULT, whose output is padded and ends with a newline.
            return if (TextUtils.isEmpty(content))
                return ""
            else
                return Base64.encodeToString(content?.toByteArray(), Base64.DEFAULT)
        } catch (e: UnsupportedEncodingException) {
            //异常保护
        }
        return ""
    }

    fun reportStat1053(statMap: Map<String, String>) {
        CdoStatManager.performSimpleEvent("10005", "1053", statMap)
    }

    fun reportStat1043(statMap: Map<String, String>) {
        CdoStatManager.performSimpleEvent("10006", "1043", statMap)
    }
}
