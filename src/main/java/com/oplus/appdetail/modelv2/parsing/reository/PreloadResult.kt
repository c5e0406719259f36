/*
 * Bundles a nullable guide state, config result and APK digest into one value.
 */
package com.oplus.appdetail.modelv2.parsing.reository

import com.heytap.cdo.security.domain.expgray.ConfigResult
import guidestate.GuideState

data class PreloadResult(
    val guideState: GuideState?,
    val configResult: ConfigResult?,
    val apkDigest: String?
)
