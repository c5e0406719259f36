/*
 * Reads the common stat values stored under an external jump tag once, at construction, and copies
 * them into stat maps on request. Missing values fall back to defaults: "0" for the install type,
 * "-1" for the installed version code, and empty strings for the rest. Only installType is public.
 * fillStatMap writes all nine values back under the keys they were read from, overwriting any
 * existing entries.
 */
package com.oplus.appdetail.model.finish

import app.stat.CdoStatManager

class InstallStatParams(private val extJumpTag: String) {
    val installType: String
    private val installedVerCode: String
    private val experimentId: String
    private val scanApkResult: String
    private val serverExp: String
    private val userType: String
    private val targetingId: String
    private val isHitReplace: String
    private val replaceStatus: String

    init {
        // Read once here, so later changes to the values stored under the tag are not reflected.
        val statParams = CdoStatManager.getCommonStatMapByTag(extJumpTag)
        installType = statParams.getOrDefault("ext_install_type", "0")
        installedVerCode = statParams.getOrDefault("ext_installed_ver_code", "-1")
        experimentId = statParams.getOrDefault("server_experiment_id", "")
        scanApkResult = statParams.getOrDefault("scan_apk_result", "")
        serverExp = statParams.getOrDefault("server_exp", "")
        userType = statParams.getOrDefault("user_type", "")
        targetingId = statParams.getOrDefault("user_targeting_id", "")
        isHitReplace = statParams.getOrDefault("is_hit_replace", "")
        replaceStatus = statParams.getOrDefault("replace_status", "")
    }

    fun fillStatMap(statMap: HashMap<String, String>) {
        statMap["ext_install_type"] = installType
        statMap["ext_installed_ver_code"] = installedVerCode
        statMap["server_experiment_id"] = experimentId
        statMap["scan_apk_result"] = scanApkResult
        statMap["server_exp"] = serverExp
        statMap["user_type"] = userType
        statMap["user_targeting_id"] = targetingId
        statMap["is_hit_replace"] = isHitReplace
        statMap["replace_status"] = replaceStatus
    }
}
