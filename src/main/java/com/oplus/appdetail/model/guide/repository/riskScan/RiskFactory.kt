/*
 * Turns risk findings from several sources into BaseRisk entries and appends them to a list the
 * caller owns. The sources are client-side checks, a Bundle scan result, two JSON scan formats
 * parsed with Gson, and server RiskDto objects. Each method only appends, so the caller sets the
 * order. Order matters because addClientRisks inspects entries already in the list to skip
 * duplicates and to hold back the safe-guard entry. Across the sources, top-severity findings
 * (level 3, or 4 in the V3 format) skip the shield check. Lower ones pass only when the
 * RiskShieldConfig shows the id, is enabled, or has flag "2" set.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

import android.os.Bundle

import com.google.gson.Gson
import com.heytap.cdo.security.domain.pellenix.RiskDto
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk
import com.oplus.appdetail.model.guide.repository.riskScan.risk.ClientRiskInfo
import com.oplus.appdetail.model.guide.repository.riskScan.risk.PhoneManagerCounterfeitAppWithAppealV3
import com.oplus.appdetail.model.guide.repository.riskScan.risk.PhoneManagerRiskWithAppeal
import com.oplus.appdetail.model.guide.repository.riskScan.risk.PhoneManagerRiskWithAppealV3
import com.oplus.appdetail.model.guide.repository.riskScan.risk.PhoneManagerUnFiledRisk
import com.oplus.appdetail.model.guide.repository.riskScan.risk.PhoneManagerUnFiledRiskV3
import com.oplus.appdetail.model.guide.repository.riskScan.risk.PhoneManagerV1Risk
import com.oplus.appdetail.model.guide.repository.riskScan.risk.PhoneManagerV2Risk
import com.oplus.appdetail.model.guide.repository.riskScan.risk.PhoneManagerV3Risk
import com.oplus.appdetail.model.guide.repository.riskScan.risk.ServerRisk

import app.common.util.AppLog

import kotlin.jvm.JvmOverloads

internal object RiskFactory {
    private const val TAG = "RiskFactory"

    /**
     * Appends a ClientRiskInfo for each client risk unless a matching entry is already in risks,
     * so it must run after the other sources for those duplicates to be suppressed.
     */
    @JvmOverloads
    fun addClientRisks(
        risks: MutableList<BaseRisk>,
        clientRisks: List<ClientRisk>,
        shieldConfig: RiskShieldConfig
    ) {
        for (clientRisk in clientRisks) {
            AppLog.debug(TAG, "clientRisk: ${clientRisk.name}")
            // A 32-bit client finding is dropped when an entry whose riskId contains the
            // Pack.NoMatch id is already present; a null riskId never matches because of the ==
            // true comparison.
            if (clientRisk == ClientRisk.APK_32BIT && risks.any { it.riskId?.contains("Android.RiskWare.Pack.NoMatch") == true }) {
                AppLog.debug(TAG, "already add the same type risk, skip clientRisk: $clientRisk")
                continue
            }
            // Same duplicate rule, pairing NO_LAUNCHER with Pack.NoIcon here and
            // APK_SIGNATURE_INCOMPATIBLE with Pack.SignatureException below.
            if (clientRisk == ClientRisk.NO_LAUNCHER && risks.any { it.riskId?.contains("Android.RiskWare.Pack.NoIcon") == true }) {
                AppLog.debug(TAG, "already add the same type risk, skip clientRisk: $clientRisk")
                continue
            }

            if (clientRisk == ClientRisk.APK_SIGNATURE_INCOMPATIBLE && risks.any { it.riskId?.contains("Android.RiskWare.Pack.SignatureException") == true }) {
                AppLog.debug(TAG, "already add the same type risk, skip clientRisk: $clientRisk")
                continue
            }

            // Level 3 client risks bypass the shield config, and the continue keeps the branch
            // below from adding them a second time.
            if (clientRisk.riskLevel == 3) {
                risks.add(ClientRiskInfo(clientRisk))
                continue
            }

            if (shieldConfig.isRiskShown(clientRisk.riskId)) {
                if (clientRisk.riskId == "risk.safe.guard") { // only added when no level 3 risk is present yet
                    // The scan covers everything appended so far, including level 3 client risks
                    // added earlier in this same loop, so a level 3 risk listed after
                    // risk.safe.guard in clientRisks does not suppress it.
                    val hasRisk3 = risks.any { it.riskLevel == 3 }
                    if (!hasRisk3) {
                        risks.add(ClientRiskInfo(clientRisk))
                    }
                } else {
                    risks.add(ClientRiskInfo(clientRisk))
                }
            }
        }
    }

    /**
     * Reads parallel lists from the Bundle; virusLevels drives the loop, and a shorter name or
     * description list yields empty strings through getOrNull().orEmpty().
     */
    @JvmOverloads
    fun addPhoneManagerRiskV1(
        risks: MutableList<BaseRisk>,
        shieldConfig: RiskShieldConfig,
        bundle: Bundle
    ) {
        AppLog.debug(TAG, "addPhoneManagerRiskV1")
        val hasVirus = bundle.getBoolean("hasVirus")
        if (hasVirus) {
            val virusLevels = bundle.getIntegerArrayList("virusLevels")
            val virusNames = bundle.getStringArrayList("virusNames")
            val virusDescribes = bundle.getStringArrayList("virusDescribes")

            // If any of the three lists is missing, no entries are added even though hasVirus is
            // true.
            if (virusLevels != null && virusNames != null && virusDescribes != null) {
                for ((index, level: Int?) in virusLevels.withIndex()) {
                    // Level 3 is always kept and other levels only when the shield config is
                    // enabled; a null level is stored as 2, e.g. levels [3, null] add one entry
                    // when disabled and two (3 and 2) when enabled.
                    if (level == 3 || shieldConfig.isEnabled()) {
                        risks.add(
                            PhoneManagerV1Risk(
                                virusNames.getOrNull(index).orEmpty(),
                                0,
                                level ?: 2,
                                virusDescribes.getOrNull(index).orEmpty()
                            )
                        )
                    }
                }
            }
        }

        val hasAD = bundle.getBoolean("hasAD")
        // Ads become one entry with the fixed id risk.has.ads, added only when flag "2" is
        // enabled.
        if (hasAD && shieldConfig.isFlagEnabled("2")) {
            risks.add(
                PhoneManagerV1Risk(
                    "risk.has.ads",
                    1,
                    1,
                    AppUtil.getAppContext().getString(2131886624) // R.string.risk_ads_detail
                )
            )
        }
    }

    /**
     * Parses risksStr as OplusScanResult and dispatches each item on type, rewriting some item
     * fields before wrapping them; an empty string makes Gson return null and the method returns
     * early, while malformed JSON throws out of fromJson uncaught.
     */
    @JvmOverloads
    fun fillPhoneManagerRiskV2(
        risks: MutableList<BaseRisk>,
        risksStr: String,
        apkInfo: ApkInfo2,
        shieldConfig: RiskShieldConfig,
        applyCDORiskConfig: Boolean
    ) {
        AppLog.debug(
            TAG,
            "addPhoneManagerRisks: riskStr:$risksStr"
        )
        val oplusScanResult = Gson().fromJson(risksStr, OplusScanResult::class.java)
        if (oplusScanResult == null) {
            return
        }

        // An empty list is turned into null so the loop is skipped and nothing is added.
        val riskInfoList = oplusScanResult.riskInfoList.takeIf { it.isNotEmpty() }

        if (riskInfoList != null) {
            for (riskItem in riskInfoList) {
                AppLog.debug(TAG, "addPhoneManagerRisks: riskItem:$riskItem")

                when (riskItem.type) {
                    0 -> {
                        // The default name is chosen by level and written onto the item before the
                        // level filter, so the item is changed even when it is then skipped.
                        if (riskItem.riskName.isEmpty()) {
                            riskItem.riskName = if (riskItem.riskLevel == 3) {
                                AppUtil.getAppContext().getString(2131886787) // R.string.virus_level_high
                            } else {
                                AppUtil.getAppContext().getString(2131886584)
                            }
                        }
                        // Non-level-3 items need the shield config enabled; level 3 always passes.
                        if (riskItem.riskLevel != 3 && !shieldConfig.isEnabled()) {
                            continue
                        }
                        risks.add(PhoneManagerV2Risk(riskItem))
                    }

                    1 -> {
                        // Ad items need flag "2", and their id, level, name and description are
                        // overwritten with fixed values, so every ad entry looks the same whatever
                        // the scanner sent.
                        if (!shieldConfig.isFlagEnabled("2")) {
                            continue
                        }
                        riskItem.riskId = "risk.has.ads"
                        riskItem.riskLevel = 1
                        riskItem.riskName = AppUtil.getAppContext().getString(2131886370) // R.string.has_ads
                        riskItem.riskDescribe = AppUtil.getAppContext().getString(2131886624) // R.string.risk_ads_detail
                        risks.add(PhoneManagerV2Risk(riskItem))
                    }

                    else -> {
                        // Level 3 items skip the shield check and pick a wrapper by riskId:
                        // Filing.A goes to PhoneManagerUnFiledRisk with apkInfo, the exact
                        // FraudPlatform id to PhoneManagerRiskWithAppeal, the rest to
                        // PhoneManagerV2Risk.
                        if (riskItem.riskLevel == 3) {
                            val needCheck =
                                riskItem.riskId.contains("Android.RiskWare.ICP.Filing.A")
                            if (needCheck) {
                                // 未备案
                                risks.add(PhoneManagerUnFiledRisk(apkInfo, riskItem))
                            } else if (riskItem.riskId == "Android.Riskware.FraudPlatform.Violations.A") {
                                risks.add(PhoneManagerRiskWithAppeal(riskItem))
                            } else {
                                risks.add(PhoneManagerV2Risk(riskItem))
                            }
                        } else {
                            // Below level 3, both filing ids pass when applyCDORiskConfig is true
                            // even if the shield config hides them, and are then forced to level
                            // 1; e.g. a level 2 Filing.B item with the flag true is added as level
                            // 1.
                            if (riskItem.riskId.contains("Android.RiskWare.ICP.Filing.A")) {
                                //未备案
                                if (applyCDORiskConfig || shieldConfig.isRiskShown(riskItem.riskId)) {
                                    riskItem.riskLevel = 1
                                    risks.add(PhoneManagerUnFiledRisk(apkInfo, riskItem))
                                }
                            } else if (riskItem.riskId.contains("Android.RiskWare.ICP.Filing.B")) {
                                //备案失效
                                if (applyCDORiskConfig || shieldConfig.isRiskShown(riskItem.riskId)) {
                                    riskItem.riskLevel = 1
                                    risks.add(PhoneManagerV2Risk(riskItem))
                                }
                            } else {
                                //其他风险
                                if (shieldConfig.isRiskShown(riskItem.riskId)) {
                                    // Other low-level risks need isRiskShown on their riskId and
                                    // are also normalized to level 1.
                                    riskItem.riskLevel = 1
                                    if (riskItem.riskId.contains("Android.RiskWare.ICP.Filing.A")) {
                                        //未备案
                                        risks.add(PhoneManagerUnFiledRisk(apkInfo, riskItem))
                                    } else {
                                        risks.add(PhoneManagerV2Risk(riskItem))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        AppLog.debug(
            TAG,
            "fillPhoneManagerRiskV2: risks:$risks"
        )
    }

    /**
     * Same dispatch as fillPhoneManagerRiskV2 over OplusScanResultPro, but the top level is 4, the
     * id is read from riskName, display text lives in riskLabel, and levels below 4 are not
     * rewritten.
     */
    @JvmOverloads
    fun fillPhoneManagerRiskV3(
        risks: MutableList<BaseRisk>,
        risksStr: String,
        apkInfo: ApkInfo2,
        shieldConfig: RiskShieldConfig,
        applyCDORiskConfig: Boolean
    ) {
        AppLog.debug(
            TAG,
            "addPhoneManagerRisksV3: riskStr:$risksStr"
        )
        val oplusScanResultPro =
            Gson().fromJson(risksStr, OplusScanResultPro::class.java)
        if (oplusScanResultPro == null) {
            return
        }

        val riskInfoList = oplusScanResultPro.riskInfoList.takeIf { it.isNotEmpty() }

        if (riskInfoList != null) {
            for (riskItem in riskInfoList) {
                AppLog.debug(TAG, "addPhoneManagerRisksV3: riskItem:$riskItem")

                when (riskItem.type) {
                    0 -> {
                        if (riskItem.riskLabel.isEmpty()) {
                            riskItem.riskLabel = if (riskItem.riskLevel == 4) {
                                AppUtil.getAppContext().getString(2131886787) // R.string.virus_level_high
                            } else {
                                AppUtil.getAppContext().getString(2131886584)
                            }
                        }
                        if (riskItem.riskLevel != 4 && !shieldConfig.isEnabled()) {
                            continue
                        }
                        // Items whose label contains this fixed substring get the counterfeit
                        // wrapper with appeal; shown low-level risks below apply the same label
                        // check.
                        if (riskItem.riskLabel.contains("仿冒应用")) {
                            risks.add(PhoneManagerCounterfeitAppWithAppealV3(riskItem))
                        } else {
                            risks.add(PhoneManagerV3Risk(riskItem))
                        }
                    }

                    1 -> {
                        if (!shieldConfig.isFlagEnabled("2")) {
                            continue
                        }
                        // Ads write risk.has.ads into riskName, the field this format uses as the
                        // id, and get level 10 with fixed label and description.
                        riskItem.riskName = "risk.has.ads"
                        riskItem.riskLevel = 10
                        riskItem.riskLabel = AppUtil.getAppContext().getString(2131886631) // R.string.risk_has_ads_label
                        riskItem.riskDescribe = AppUtil.getAppContext().getString(2131886624) // R.string.risk_ads_detail
                        risks.add(PhoneManagerV3Risk(riskItem))
                    }

                    else -> {
                        // Level 4 items skip the shield check and pick a wrapper by riskName,
                        // mirroring the V2 level 3 branch with the V3 wrapper classes.
                        if (riskItem.riskLevel == 4) {
                            val needCheck =
                                riskItem.riskName.contains("Android.RiskWare.ICP.Filing.A")
                            if (needCheck) {
                                // 未备案
                                risks.add(PhoneManagerUnFiledRiskV3(apkInfo, riskItem))
                            } else if (riskItem.riskName == "Android.Riskware.FraudPlatform.Violations.A") {
                                risks.add(PhoneManagerRiskWithAppealV3(riskItem))
                            } else {
                                risks.add(PhoneManagerV3Risk(riskItem))
                            }
                        } else {
                            if (riskItem.riskName.contains("Android.RiskWare.ICP.Filing.A")) {
                                //未备案
                                if (applyCDORiskConfig || shieldConfig.isRiskShown(riskItem.riskName)) {
                                    risks.add(PhoneManagerUnFiledRiskV3(apkInfo, riskItem))
                                }
                            } else if (riskItem.riskName.contains("Android.RiskWare.ICP.Filing.B")) {
                                //备案失效
                                if (applyCDORiskConfig || shieldConfig.isRiskShown(riskItem.riskName)) {
                                    risks.add(PhoneManagerV3Risk(riskItem))
                                }
                            } else {
                                //其他风险
                                if (shieldConfig.isRiskShown(riskItem.riskName)) {
                                    if (riskItem.riskName.contains("Android.RiskWare.ICP.Filing.A")) {
                                        //未备案
                                        risks.add(PhoneManagerUnFiledRiskV3(apkInfo, riskItem))
                                    } else if (riskItem.riskLabel.contains("仿冒应用")) {
                                        risks.add(PhoneManagerCounterfeitAppWithAppealV3(riskItem))
                                    } else {
                                        risks.add(PhoneManagerV3Risk(riskItem))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        AppLog.debug(
            TAG,
            "fillPhoneManagerRiskV3: risks:$risks"
        )
    }

    /**
     * Wraps server RiskDto objects as ServerRisk; a null list returns at once, null elements are
     * skipped, level 3 entries are added unconditionally and the rest go through isRiskShown with
     * their id.
     */
    @JvmOverloads
    fun addRiskDtos(
        risks: MutableList<BaseRisk>,
        riskDtos: List<RiskDto?>?,
        shieldConfig: RiskShieldConfig
    ) {
        riskDtos ?: return
        for (riskDto in riskDtos) {
            if (riskDto == null) {
                continue
            }
            AppLog.debug(TAG, riskDto.toString())

            val shown = if (riskDto.level == 3) {
                true
            } else {
                shieldConfig.isRiskShown(riskDto.id)
            }

            if (shown) {
                risks.add(ServerRisk(riskDto))
            }
        }
    }
}
