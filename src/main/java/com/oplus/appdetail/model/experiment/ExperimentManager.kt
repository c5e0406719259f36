/*
 * Fetches a server config, keeps its A/B experiment styles both as Gson JSON in preferences and in
 * an in-memory map, and pushes the other fields of the same response into settings holders:
 * cancel-page switches, appeal links, the picture-verify flag, permission rules and the risk
 * result. Readers go through loadExperimentInfo. It returns the in-memory map once that is set,
 * and otherwise builds it from the stored JSON, falling back to an empty map. A response without
 * experiments leaves the map in memory and in preferences unchanged, so earlier results stay in
 * effect.
 */
package com.oplus.appdetail.model.experiment

import androidx.annotation.WorkerThread
import app.appeal.AppealUrls
import com.google.gson.Gson
import com.heytap.cdo.security.domain.expgray.ConfigResult
import com.heytap.cdo.security.domain.expgray.ExpStyleDto
import com.nearme.common.util.AppUtil
import com.nearme.common.util.OpenIdHelper
import com.nearme.network.INetRequestEngine
import com.oplus.appdetail.model.cancel.CancelRecommendConfig
import com.oplus.appdetail.modelv2.riskDialog.netrequest.RiskDialogNetRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.common.util.AppLog
import app.router.CdoRouter
import com.google.gson.reflect.TypeToken
import app.detail.util.PermissionHelper
import app.detail.util.PreferenceHelper2

class ExperimentManager {

    companion object {
        @JvmStatic
        fun getExperimentNameList(): List<String> {
            val list: MutableList<ExperimentStyleSource>? = CdoRouter.getAllServices(
                ExperimentStyleSource::class.java
            )
            val names = ArrayList<String>()
            if (!list.isNullOrEmpty()) {
                for (source in list) {
                    if (!source.name.isNullOrEmpty()) {
                        names.add(source.name)
                    }
                }
            }
            return names
        }

        @WorkerThread
        suspend fun requestPortalExperiments(): Result<ConfigResult?> = runCatching {
            withContext(Dispatchers.IO) {
                val netEngine =
                    CdoRouter.getService(INetRequestEngine::class.java)
                val headers = HashMap<String, String>()
                val openId = OpenIdHelper.getOpenId()
                headers["id"] = openId
                val response: ConfigResult? =
                    netEngine?.request(null, ExperimentConfigRequest(), headers) as ConfigResult?
                val expStyleDtoMap = response?.expStyleDtoMap
                // save experiment info
                if (!expStyleDtoMap.isNullOrEmpty()) {
                    val experimentSp =
                        Gson().toJson(expStyleDtoMap)
                    PreferenceHelper2.setString(
                        AppUtil.getAppContext(),
                        "client_experiments",
                        experimentSp
                    )
                    // 将获取到的ab实验结果缓存到内存里
                    mExperimentInfo = expStyleDtoMap
                }
                CancelRecommendConfig.setCancelInstallPageJump(response?.cancelInstallSwitch)
                CancelRecommendConfig.setShowCancelRecommendSwitch(response?.cancelInstallRecommend)

                val extMap = response?.extMap
                // If the ext map or its key is missing, an empty string is stored, which
                // overwrites any earlier plan.
                val protectPlan = extMap?.get("protectOptPlan") ?: ""
                PreferenceHelper2.setString(
                    AppUtil.getAppContext(),
                    "client_exp_protect_plan",
                    protectPlan
                )

                AppealUrls.setAppeal64OnlyUrl(response?.cusServiceLink)
                AppealUrls.setAppealCmdUrl(response?.cusServiceLink2)
                AppealUrls.setCounterfeitAppUrl(response?.riskAppealLink)
                if (response != null) {
                    if (response.graphicalVerifySwitch != null) {
                        // "1" stores true and any other non-null value stores false. A null switch
                        // leaves the stored preference as it was.
                        val usePictureVerify = response.graphicalVerifySwitch == "1"
                        PreferenceHelper2.setBoolean(
                            AppUtil.getAppContext(),
                            "use_picture_verify", usePictureVerify

                        )
                        AppLog.debug(
                            "ExperimentManager",
                            "configResult = " + response + ", usePictureVerify=" + usePictureVerify
                        )
                    }
                    AppLog.info("ExperimentManager", "requestPortalExperiments() configResult = $response")

                    PermissionHelper.setPermissionVersion(response.sensitiveInfoVer)
                    PermissionHelper.setSensitivePermissionsRules(response.sensitivePermissions)

                    RiskDialogNetRequest.Companion.handleRiskResult(response)
                }
                response
            }
        }.onFailure {
            AppLog.debug("ExperimentManager", "request error: $it")
        }


        /**
         * Set either by a successful request or lazily by loadExperimentInfo. Once set, it is
         * never cleared, only replaced.
         */
        private lateinit var mExperimentInfo: Map<String, ExpStyleDto>

        @JvmStatic
        fun getExpStyle(experimentName: String): ExpStyleDto? {
            val stringExpStyleDtoMap: Map<String, ExpStyleDto> = loadExperimentInfo()
            return stringExpStyleDtoMap.get(experimentName)
        }

        @JvmStatic
        fun loadExperimentInfo(): Map<String, ExpStyleDto> {
            if (::mExperimentInfo.isInitialized) {
                return mExperimentInfo
            }

            val experimentSp = PreferenceHelper2.getString(
                AppUtil.getAppContext(),
                "client_experiments",
                ""
            )
            if (experimentSp.isNullOrEmpty()) {
                mExperimentInfo = HashMap()
            } else {
                // Malformed JSON gives an empty map. That empty map is then cached, so the stored
                // string is not read again in this process unless a request replaces the map.
                try {
                    mExperimentInfo =
                        Gson().fromJson(
                            experimentSp,
                            object : TypeToken<HashMap<String, ExpStyleDto>>() {}.type
                        )
                } catch (throwable: Throwable) {
                    mExperimentInfo = HashMap()
                }
            }

            return mExperimentInfo
        }

        @JvmStatic
        fun joinExpGroupIds(): String {
            val expStyleDtoMap: Map<String, ExpStyleDto> = loadExperimentInfo()
            if (expStyleDtoMap.isEmpty()) {
                return ""
            }
            val temp = StringBuilder()
            for (value in expStyleDtoMap.values) {
                val expGroupId = value.expGroupId
                if (expGroupId != 0L) {
                    temp.append(expGroupId).append("_")
                }
            }
            // 去除最后一个下划线
            var result = temp.toString()
            if (result.isNotEmpty()) {
                // Drops the single trailing "_" left by the loop above.
                result = result.substring(0, result.length - 1)
            }
            return result
        }

        /**
         * The guide's new safeguard style is shown when the client UI style experiment
         * (ClientUiStyleProvider, "clientUiStyle") puts this device in its new-style group ("1").
         */
        @JvmStatic
        fun showNewSuperStyle(): Boolean =
            getExpStyle("clientUiStyle")?.expStyleParam == "1"

        /**
         * Reads the plan stored by requestPortalExperiments. It returns "" if no request has ever
         * stored one.
         */
        fun getExpProtectPlan(): String {
            val expProtectPlan: String = PreferenceHelper2.getString(
                AppUtil.getAppContext(),
                "client_exp_protect_plan",
                ""
            )
            return expProtectPlan

        }
    }
}
