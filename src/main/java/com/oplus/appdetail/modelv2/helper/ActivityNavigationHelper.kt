/*
 * Moves the user from the guide screen to the next step of an install: the cancel-install page,
 * the install-finish page, or back to the installer with a result. Both entry points first read
 * the jump parameters from the GuideDataSource. Before any page is started, the data that page
 * needs is stored in ShareDataManager under the jump tag, so the new page can look it up by that
 * tag. The launching activity's own intent is retargeted rather than replaced, so its existing
 * extras travel along to the new page.
 */
package com.oplus.appdetail.modelv2.helper

import com.oplus.appdetail.modelv2.guide.helper.*
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import com.oplus.appdetail.base.activity.BaseActivity
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.model.cancel.CancelInstallActivity
import com.oplus.appdetail.model.cancel.CancelRecommendConfig
import com.oplus.appdetail.model.finish.InstallFinishActivity
import com.oplus.appdetail.modelv2.guide.helper.GuideDataSource
import app.common.util.AppLog
import app.scene.risks
import app.stat.GuideStatReporter
import torvalix.ExtJumpHelper

object ActivityNavigationHelper {

    /**
     * Navigate to CancelInstallActivity
     */
    @JvmStatic
    fun jumpCancelInstallActivity(
        activity: Activity,
        iGuideDataFetcher: GuideDataSource,
        statPageKey: String
    ) {
        // The jump tag is the key for every ShareDataManager entry and stat report below, so both
        // must use this same value.
        val extJumpParam = iGuideDataFetcher.getJumpParam()
        val extJumpTag = extJumpParam.extJumpTag

        // Check whether the cancel install page may be shown
        val isJumpCancelPage =
            CancelRecommendConfig.isCancelInstallPageJump()

        if (!isJumpCancelPage) {
            // Cancel page not allowed: report and stop here
            val sourceGuideClose = ExtJumpHelper.cancelInstallAndStat(activity)
            // The returned string is reported only when it has content; null or empty sends
            // nothing.
            if (!sourceGuideClose.isNullOrEmpty()) {
                GuideStatReporter.reportFailure(
                    "207",
                    extJumpTag,
                    statPageKey,
                    sourceGuideClose
                )
            }
            AppLog.debug(
                "ActivityNavigation",
                "jumpCancelInstallActivity can not jump cancel installActivity"
            )
            // Returning here skips the caching and the page start, so nothing is stored in
            // ShareDataManager for this tag on this path.
            return
        }

        // Cache [ExtJumpParam] and [GuideResult] via ShareDataManager for the activity to read
        ShareDataManager.cacheExtJumpParam(extJumpTag, extJumpParam)
        // Both writes must happen before startActivity, because CancelInstallActivity reads them
        // back by the tag put into the intent below; a null guide result is not stored.
        ShareDataManager.cacheGuideResult(extJumpTag, iGuideDataFetcher.guideResult)

        // Prepare intent
        val intent = activity.intent
        // This is the activity's own launch intent, so the tag is added next to whatever extras it
        // already carries.
        intent.putExtra("install_ext_jump_tag", extJumpTag)
        intent.setComponent(
            ComponentName(
                activity,
                CancelInstallActivity::class.java
            )
        )

        // Session installs start the page in a new task
        if (AppInstallManager.isSourceSessionInstall(extJumpTag)) {
            AppLog.debug(
                "ActivityNavigation",
                "【session】jumpCancelInstallActivity: session install, using NEW_TASK"
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            activity.overridePendingTransition(2130772058, 2130772076)
            // Unlike the normal branch, this one does not call finish. Instead it cancels the
            // install through ExtJumpHelper and reports a non-empty result, as the disallowed path
            // does.
            val sourceGuideClose = ExtJumpHelper.cancelInstallAndStat(activity)
            if (!sourceGuideClose.isNullOrEmpty()) {
                GuideStatReporter.reportFailure(
                    "207",
                    extJumpTag,
                    statPageKey,
                    sourceGuideClose
                )
            }
        } else {
            // Normal install: use FLAG_ACTIVITY_FORWARD_RESULT
            intent.addFlags(33554432)
            activity.startActivity(intent)
            activity.overridePendingTransition(2130772058, 2130772076)
            // Finishing right after the start removes this screen, so Back does not return to it.
            activity.finish()
        }
    }

    /**
     * Jump to InstallFinishActivity or standard guide page
     */
    @JvmStatic
    fun jumpInstallFinishOrGuide(
        activity: Activity,
        iGuideDataFetcher: GuideDataSource
    ) {
        // Risks and guide result are cached before either branch, so they are stored even when
        // control goes back to the installer and no page reads them.
        val param = iGuideDataFetcher.getJumpParam()

        // Cache risks and guide result
        ShareDataManager.cacheApkRisks(
            param.extJumpTag,
            iGuideDataFetcher.strategy.risks
        )
        ShareDataManager.cacheGuideResult(
            param.extJumpTag,
            iGuideDataFetcher.guideResult
        )

        // Full decouple opens the finish page inside this app; otherwise the outcome is handed
        // back to the installer.
        if (param.isFullDecouple) {
            // Decoupled mode: jump to InstallFinishActivity
            val intent = activity.intent
            intent.component = ComponentName(activity, InstallFinishActivity::class.java)

            // A BaseActivity is asked to finish through requestFinish before the start; any other
            // Activity is started first and finished after, with the same transition in both
            // cases.
            if (activity is BaseActivity) {
                activity.requestFinish()
                activity.startActivity(intent)
                activity.overridePendingTransition(
                    2130771980,
                    2130771981
                )
            } else {
                activity.startActivity(intent)
                activity.overridePendingTransition(
                    2130771980,
                    2130771981
                )
                activity.finish()
            }
        } else {
            // Non-decoupled mode: back to installer
            val result = iGuideDataFetcher.guideResult
            val config = result?.guideConfig
            if (config != null) {
                // Passes false, the verify switch, and the inverse of the new-guide switch; for
                // example, a config with isNewGuideSwitch true sends false as the last argument.
                val sourceGuideClose = ExtJumpHelper.setResultToInstaller(
                    activity,
                    false,
                    config.isVerifySwitch,
                    !config.isNewGuideSwitch
                )
                // The guide close is reported whenever a config exists, whatever
                // setResultToInstaller returned.
                GuideStatReporter.reportGuideClose(ExtJumpHelper.extractExtJumpTag(param))
                // Only null is skipped here, so an empty string is still reported, unlike the
                // null-or-empty check on the cancel path; the package name takes the place of the
                // page key.
                if (sourceGuideClose != null) {
                    GuideStatReporter.reportFailure(
                        "1003",
                        ExtJumpHelper.extractExtJumpTag(param),
                        iGuideDataFetcher.getPackageName(),
                        sourceGuideClose
                    )
                }
            } else {
                // Without a guide config there are no switches to pass, so the default result is
                // used and no stat is reported.
                ExtJumpHelper.setResultToInstallerDefault(activity)
            }
        }
    }
}
