/*
 * Shared base for the guide-page handlers. The constructor captures the activity weakly, the page
 * stat key, the view and its resources, and splits the GuideResult into content and config.
 * Subclasses implement showGuideContent to create guideView.bottomButtons; the base supplies the
 * button actions (close, continue install, jump to market), which first return quietly if the
 * activity is gone, then report through GuideStatReporter and send a result to the installer
 * through ExtJumpHelper. The animation methods do nothing until showGuideContent has set
 * bottomButtons.
 */
package app.guide;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.heytap.cdo.security.domain.pellenix.GuideConfig;
import com.heytap.cdo.security.domain.pellenix.GuideContent;
import com.heytap.cdo.security.domain.pellenix.GuideResult;
import com.oplus.appdetail.R;
import com.oplus.appdetail.base.activity.BaseActivity;
import com.oplus.appdetail.model.external.JumpUrlBuilder;
import com.oplus.appdetail.model.finish.InstallFinishActivity;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;
import com.oplus.appdetail.model.guide.ui.views.BaseGuideView;
import com.oplus.appdetail.model.guide.ui.views.BottomGuideThreeButtonView;
import com.platform.account.net.utils.o_2;

import app.common.util.AppLog;
import app.detail.util.MarketAppHelper;
import app.detail.util.PelleNixHelper;
import app.detail.util.StatMapHelper;
import app.stat.GuideStatReporter;
import app.stat.page.PageStatManager;
import ad.AdHelper;
import torvalix.ExtJumpHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class GuideHandler {

    /**
     * activity
     */
    protected final WeakReference<Activity> activityRef;

    /**
     * 当前页面标识
     */
    protected final String pageKey;

    /**
     * 引导view
     */
    protected BaseGuideView guideView;

    /**
     * resources
     */
    protected final @NonNull Resources resources;

    public final GuideResult guideResult;

    /**
     * 安装二跳引导内容
     */
    public final @Nullable GuideContent guideContent;

    /**
     * 安装二跳引导信息
     */
    public final @Nullable GuideConfig guideConfig;

    /**
     * 安装二跳参数
     */
    public final ExtJumpParam jumpParam;

    /**
     * 引导类的数据处理 对整个引导界面的数据进行提前预处理，比如安全引导页、品质引导页、审核引导页
     */
    protected GuideHandler(@NonNull Fragment fragment, @NonNull BaseGuideView guideView, @NonNull GuideResult guideResult, @NonNull ExtJumpParam jumpParam) {
        // Weak so the handler does not keep the activity alive; every action checks get() for null
        // before using it. If the fragment is detached at construction, getActivity() gives null
        // and every action becomes a no-op.
        this.activityRef = new WeakReference<>(fragment.getActivity());
        // Used as the page key in each stat report sent by the actions below.
        this.pageKey = PageStatManager.getInstance().getPageId(fragment);
        this.guideView = guideView;
        this.resources = guideView.getResources();
        this.guideResult = guideResult;
        // Content and config are read once here; subclasses and actions use these fields rather
        // than reading guideResult again.
        this.guideContent = guideResult.getGuideContent();
        this.guideConfig = guideResult.getGuideConfig();
        this.jumpParam = jumpParam;
    }

    /**
     * Only binds the ext jump info to the header view; subclasses call it after creating
     * bottomButtons and before attaching the listener.
     */
    protected final void reportGuideShow() {
        guideView.headerView.bindExtJumpInfo(jumpParam);
    }

    /**
     * 显示底部按钮
     */
    public abstract void showGuideContent(BottomGuideThreeButtonView.ButtonClickListener listener);

    /**
     * 点击关闭按钮
     */
    public void onClose() {
        // Passes null, so only the case where o_2.a(null) is false would add a content_name entry.
        closeGuide(null);
    }

    /**
     * 点击关闭按钮
     */
    public void closeGuide(String uri) {
        // With the activity collected, nothing is reported and the install is not cancelled.
        if (activityRef.get() == null) {
            return;
        }
        Map<String, String> stat = new HashMap<>();
        // content_name is added only when o_2.a(uri) is false; otherwise the event goes out with
        // an empty map.
        if (!o_2.a(uri)) {
            stat.put("content_name", uri);
        }
        GuideStatReporter.reportCommonEvent("1004", ExtJumpHelper.extractExtJumpTag(jumpParam), pageKey, stat);
        // Reports first and cancels second, so the close event is sent even if the cancel call
        // then fails.
        ExtJumpHelper.cancelInstallAndStat(activityRef.get());
    }

    /**
     * 点击继续安装
     */
    public void onClickContinueInstall() {
        AppLog.warn("appdetail", "onClickContinueInstall");
        if (activityRef.get() == null) {
            return;
        }

        // Full-decouple path: no result is sent to the installer; the current intent is redirected
        // to InstallFinishActivity instead.
        if (jumpParam.isFullDecouple()) {
            // 直接跳转InstallFinishActivity
            Activity activity  = activityRef.get();
            // Reuses the activity's own intent, so its extras carry over to InstallFinishActivity.
            Intent intent = activity.getIntent();
            intent.setComponent(new ComponentName(activity, InstallFinishActivity.class));
            // BaseActivity is closed through requestFinish before the start; other activities are
            // finished directly. overridePendingTransition is called right after startActivity so
            // the custom animation applies to that switch.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).requestFinish();
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.guide_finish_enter, R.anim.guide_finish_exit);
            } else {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.guide_finish_enter, R.anim.guide_finish_exit);
                activity.finish();
            }
        } else {
            if (guideConfig != null) {
                // The result passes the verify switch and the negated new-guide switch; the close
                // stat is reported whatever the return is.
                String isExitedByResult = ExtJumpHelper.setResultToInstaller(activityRef.get(),
                        false,
                        guideConfig.isVerifySwitch(),
                        !guideConfig.isNewGuideSwitch());
                GuideStatReporter.reportGuideClose(ExtJumpHelper.extractExtJumpTag(jumpParam));
                // A non-null return is also reported as failure "1003", with the returned string
                // as the reason.
                if (isExitedByResult != null) {
                    GuideStatReporter.reportFailure("1003"
                            , ExtJumpHelper.extractExtJumpTag(jumpParam)
                            , pageKey
                            , isExitedByResult);
                }
            }else {
                // Without a config there are no switches to pass, so the default result is sent
                // and no stats are reported.
                ExtJumpHelper.setResultToInstallerDefault(activityRef.get());
            }
        }
    }

    /**
     * 点击跳转商店
     */
    public void jumpToMarket() {
        jumpToMarket(null);
    }

    /**
     * 点击跳转商店
     */
    public void jumpToMarket(String uri) {
        if (activityRef.get() == null) {
            return;
        }
        try {
            // No content or an empty action param: a false result and failure "1002" with reason
            // "uri_null" are sent and nothing is launched.
            if (guideContent == null || TextUtils.isEmpty(guideContent.getActionParam())) {
                ExtJumpHelper.setResultToInstaller(activityRef.get(), false, true, false);
                GuideStatReporter.reportFailure("1002"
                        , ExtJumpHelper.extractExtJumpTag(jumpParam)
                        , pageKey
                        , "uri_null");
                AppLog.warn("appdetail", "jump to market fail, url is null");
                return;
            }

            // When the guide is already satisfied, the target app is launched by package name
            // instead of opening the store.
            if (PelleNixHelper.isGuideSatisfied(activityRef.get(), guideContent, guideConfig)) {
                PelleNixHelper.launchApp(activityRef.get(), guideContent.getPkgName());
            } else {
                // Otherwise the intent is limited to the market package, with a data URI built
                // from the action param, the ad info and a guide key from JumpUrlBuilder.
                Intent intent = new Intent();
                intent.setPackage(MarketAppHelper.getMarketPackage());
                String elapsedKey = JumpUrlBuilder.INSTANCE.buildGuideKey(guideResult, jumpParam);
                intent.setData(AdHelper.getMarketUri(guideContent.getActionParam(), AdHelper.fromGuideContent(guideContent), elapsedKey));
                activityRef.get().startActivity(intent);
            }
            // Success stat carries the action param as "uri"; then the ad click is reported and a
            // true result is sent as the last step.
            Map<String, String> stat = StatMapHelper.of("uri", guideContent.getActionParam());
            if (!o_2.a(uri)) {
                stat.put("content_name", uri);
            }
            GuideStatReporter.reportCommonEvent("1002"
                    , ExtJumpHelper.extractExtJumpTag(jumpParam)
                    , pageKey
                    , stat);
            AdHelper.reportAdClick(AdHelper.fromGuideContent(guideContent));
            ExtJumpHelper.setResultToInstaller(activityRef.get(), true, true, false);
        } catch (Throwable th) {
            ExtJumpHelper.setResultToInstaller(activityRef.get(), false, true, false);
            GuideStatReporter.reportFailure("1002"
                    , ExtJumpHelper.extractExtJumpTag(jumpParam)
                    , pageKey
                    , th.getMessage());
            AppLog.warn("appdetail", "jump to market fail = " + th.getMessage());
        }
    }

    /**
     * Stores the flag that initButtonState later passes as the half-install flag.
     */
    public void setHandled(boolean hadHandled) {
        this.handled = hadHandled;
    }

    private boolean handled;

    /**
     * Always uses false as the half-install flag, whatever was stored with setHandled.
     */
    public void setGuideShown(boolean insert) {
        showOrHide(insert, false);
    }

    /**
     * Both view calls receive the same half-install flag; insert only picks which one runs.
     */
    public void showOrHide(boolean insert, boolean isHalfInstall) {
        if (insert) {
            guideView.updateButtonColor(isHalfInstall);
        } else {
            guideView.updatePageTheme(isHalfInstall);
        }
    }

    /**
     * Button state for a page built from a server result: the theme flag is the one the view
     * handed over with setHandled. true sets the button colours, false the page theme.
     */
    public void initButtonState(boolean insert) {
        showOrHide(insert, handled);
    }

    /**
     * Button state for the locally built default page, with the theme flag given by the caller.
     */
    public void initDefaultButtonState(boolean insert, boolean isHalfInstall) {
        showOrHide(insert, isHalfInstall);
    }

    /**
     * Fades the bottom buttons in (the page's enter effect).
     */
    public void startAnimation() {
        // bottomButtons stays null until showGuideContent has run, so calling this earlier does
        // nothing.
        if (guideView.bottomButtons == null) {
            return;
        }
        // Cancelling first stops a fade still running, so a second call restarts from alpha 0
        // instead of competing with the first.
        guideView.bottomButtons.animate().cancel();
        guideView.bottomButtons.setAlpha(0f);
        guideView.bottomButtons.animate().alpha(1f).setDuration(300L).start();
    }

    /**
     * Stops a running enter effect and leaves the buttons fully shown.
     */
    public void stopAnimation() {
        if (guideView.bottomButtons == null) {
            return;
        }
        // Cancel comes before the alpha is set so a running fade cannot overwrite the full alpha
        // afterwards.
        guideView.bottomButtons.animate().cancel();
        guideView.bottomButtons.setAlpha(1f);
    }

    /**
     * Back to the state the page was shown in: no effect running, initial button colours.
     */
    public void reset() {
        // Stops the fade first so the buttons stay at alpha 1, then reapplies the page theme and
        // the button colours, both with the flag from setHandled.
        stopAnimation();
        initButtonState(false);
        initButtonState(true);
    }
}
