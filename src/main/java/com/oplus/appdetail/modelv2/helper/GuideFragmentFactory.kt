/*
 * Chooses which guide Fragment to show for an install and reports the chosen page type before
 * returning it. A scanning variant is picked only when the market app is installed and the jump
 * parameters carry a non-empty package URI. The enhance and minors checks then select among three
 * scanning fragments.
 */
package com.oplus.appdetail.modelv2.helper

import androidx.fragment.app.Fragment
import app.detail.util.ActivityUtils
import app.detail.util.MarketAppHelper
import app.pellenix.GuideFragment
import app.stat.GuideStatReporter
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.ui.fragments.GuideFragmentType
import com.oplus.appdetail.modelv2.guide.fragment.BasicMinorsFragment
import com.oplus.appdetail.modelv2.guide.fragment.EnhanceGuardFragment
import com.oplus.appdetail.modelv2.guide.fragment.EnhanceMinorsFragment

object GuideFragmentFactory {

    /**
     * Scanning guides when scanning is supported and a package uri is given, else the plain guide
     */
    @JvmStatic
    fun createGuideFragment(param: ExtJumpParam?): Fragment {
        val appContext = AppUtil.getAppContext()
        // A null param makes isNullOrEmpty true, so it always falls to the non-scanning guide.
        val isSupportScan = MarketAppHelper.isMarketInstalled(appContext) &&
                param?.packageUri.isNullOrEmpty().not()
        return if (isSupportScan) {
            GuideStatReporter.reportGuidePageType(
                GuideFragmentType.ScanningGuide,
                param?.extJumpTag
            )
            when {
                // Enhance on with minors enhanced gives EnhanceMinorsFragment, enhance on without
                // it gives BasicMinorsFragment, and enhance off gives EnhanceGuardFragment.
                ActivityUtils.isEnhanceEnabled(appContext) ->
                    if (ActivityUtils.isMinorsEnhanced(appContext)) EnhanceMinorsFragment() else BasicMinorsFragment()

                else -> EnhanceGuardFragment()
            }
        } else {
            GuideStatReporter.reportGuidePageType(
                GuideFragmentType.NoScanningGuide,
                param?.extJumpTag
            )
            GuideFragment()
        }
    }
}
