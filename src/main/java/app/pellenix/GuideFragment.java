/*
 * Shows a safety guide page during an install hand-off. onCreateView stacks a toolbar, a hidden
 * ScanGuideView and a LoadingView in a FrameLayout. onActivityCreated then reads ExtJumpParam from
 * the activity-scoped GuideShareViewModel, builds GuideViewModel, starts loading and observes
 * GuideState. Each state leads to a show method that fills pageView, sets button state and reports
 * exposure. The fields result, notWhiteListed and exposureCount are shared by those show methods,
 * onResume and the settings menu. onCreateView must run before any show method, because the show
 * methods use pageView without a null check.
 */
package app.pellenix;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.heytap.cdo.security.domain.pellenix.GuideConfig;
import com.heytap.cdo.security.domain.pellenix.GuideContent;
import com.heytap.cdo.security.domain.pellenix.GuideResult;
import com.oplus.appdetail.R;
import com.oplus.appdetail.base.activity.BackPressInterceptor;
import com.oplus.appdetail.base.view.LoadingView;
import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;
import com.oplus.appdetail.model.guide.ui.views.BottomGuideThreeButtonView;
import com.oplus.appdetail.model.guide.ui.views.ScanGuideView;
import com.oplus.appdetail.model.guide.viewModel.GuideShareViewModel;
import com.oplus.appdetail.model.guide.viewModel.GuideViewModel;
import com.oplus.appdetail.model.guide.viewModel.GuideViewModelFactory;
import com.oplus.appdetail.model.setting.SettingsActivity;

import guidestate.CachedResultState;
import guidestate.GuideFetchState;
import guidestate.GuideState;
import guidestate.HasGuide;
import guidestate.LoadingState;

import app.stat.CdoStatManager;
import app.stat.GuideStatReporter;

import java.util.HashMap;
import java.util.Map;

import app.detail.support.ToolbarFactory;

import app.detail.util.AppPermissionUtil;
import app.detail.util.FlexibleWindowUtils;
import app.detail.util.MarketAppHelper;
import app.detail.util.MenuItemClickListener;
import app.detail.util.UiUtil;

import app.stat.page.PageStatManager;

import torvalix.ExtJumpHelper;

public class GuideFragment extends Fragment implements BackPressInterceptor {
    /**
     * Created in onCreateView and kept GONE until a show method makes it VISIBLE.
     */
    private ScanGuideView pageView;
    private COUIToolbar toolbar;
    private FragmentActivity hostActivity;
    private LoadingView loadingView;
    /**
     * A single listener instance is handed to every showPage call, so all page variants route
     * their buttons through it.
     */
    private final GuidePageListener pageListener = new GuidePageListener();
    /**
     * Stays null if onActivityCreated finds no ExtJumpParam; reportPageShow, the show methods and
     * onResume dereference it without a check.
     */
    private GuideViewModel viewModel;
    /**
     * Raised by each reportPageShow and by each onResume once a result exists. For example,
     * showing a guide and then resuming after a pause gives 1, then 2 as page_exposure_count.
     */
    private int exposureCount = 0;
    /**
     * Starts true and is passed to every showPage. For HasGuide and CachedResultState it takes
     * AppPermissionUtil.isGuideAllowed; for the default guide it is the negated channel status.
     */
    private boolean notWhiteListed = true;
    /**
     * The guide last shown, or null before any. It gates the onResume statistics and the settings
     * menu's key_guide_mode extra.
     */
    GuideResult result;

    /**
     * 适配页面宽度
     */
    private void applyLayoutPadding() {
        // Called from onActivityCreated and onConfigurationChanged. It applies the same horizontal
        // padding to both sides and sizes contentContainer from that padding.
        if (null == pageView) return;
        Context context = getContext();
        int padding = UiUtil.getBottomGridOffset(context);
        pageView.setPadding(padding, pageView.getPaddingTop(), padding, pageView.getPaddingBottom());
        int contentWidth = UiUtil.getButtonSpace(context, padding);
        UiUtil.setWidthAdaptive(pageView.contentContainer, contentWidth);
    }

    /**
     * 兜底默认安全指导页
     */
    private void showDefaultGuide() {
        // Builds a fallback result with an empty GuideContent and page type 6, and recomputes
        // notWhiteListed from the channel package before showPage reads it.
        result = new GuideResult();
        pageView.setVisibility(View.VISIBLE);
        GuideContent content = new GuideContent();
        GuideConfig config = new GuideConfig();
        config.setGuidePageType(6);
        result.setGuideContent(content);
        result.setGuideConfig(config);
        showLoading();
        notWhiteListed = !ChannelWhiteListHelper.getChannelStatus(viewModel.getExtJumpParam().getChannelPkg());

        pageView.showPage(result, viewModel.getExtJumpParam(), pageListener, notWhiteListed);
        // 初始化按钮状态参数
        pageView.getPage().initDefaultButtonState(false, 
        		false);
        pageView.getPage().initDefaultButtonState(true, 
        		false);
        reportPageShow(result);
    }

    /**
     * 开始动画
     */
    private void startPageAnimation() {
        // getPage can be null before the first showPage, so each of these helpers checks it first.
        if (null != pageView && null != pageView.getPage()) {
            pageView.getPage().startAnimation();
        }
    }

    /**
     * 停止动画
     */
    private void stopPageAnimation() {
        if (null != pageView && null != pageView.getPage()) {
            pageView.getPage().stopAnimation();
        }
    }

    private void resetPage() {
        if (null != pageView && null != pageView.getPage()) {
            pageView.getPage().reset();
        }
    }

    private void setupToolbar() {
        if (null == toolbar) {
            return;
        }
        // The navigation icon goes through interceptBackPress, so it takes the same path as a back
        // press.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        MenuItem item = toolbar.getMenu().findItem(R.id.safety_protection);
        if (null == item) return;
        item.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            protected boolean handleClick(MenuItem item) {
                Intent intent = new Intent(getContext(), SettingsActivity.class);
                intent.putExtra("key_no_scanning", true);
                if (result != null && result.getGuideConfig() != null) {
                    intent.putExtra("key_guide_mode", result.getGuideConfig().getShieldWarning());
                }
                FlexibleWindowUtils.startFragmentFlexible(GuideFragment.this, intent, null);
                return true;
            }
        });

    }

    /**
     * 导航点击
     */
    private void onNavigationClick(View view) {
        interceptBackPress();
    }

    /**
     * 统计页面曝光
     */
    private void reportPageShow(GuideResult result) {
        // A missing market app takes priority over an empty package URI, so only one reason is
        // sent; when both checks pass, errorMsg stays "".
        exposureCount++;
        String packageUri = viewModel.getExtJumpParam().getPackageUri();
        String errorMsg = "";
        if (!MarketAppHelper.isMarketInstalled(getContext())) {
            errorMsg = "no_install_market";
        } else if (packageUri == null || packageUri.isEmpty()) {
            errorMsg = "null_package_uri";
        }
        GuideStatReporter.reportNoScanGuideExposure(this, result, viewModel.getExtJumpParam(), exposureCount, errorMsg);
    }

    /**
     * 展示安全指导
     */
    public void showGuideResult(@NonNull GuideResult result) {
        // Stores the result before showPage and the report. getPage is dereferenced without a
        // check, on the assumption that showPage has created a page.
        showLoading();
        this.result = result;
        pageView.setVisibility(View.VISIBLE);
        pageView.showPage(result, viewModel.getExtJumpParam(), pageListener , notWhiteListed);
        // 初始化按钮状态参数
        pageView.getPage().initButtonState(false);
        pageView.getPage().initButtonState(true);

        reportPageShow(this.result);
    }

    public void hideLoading() {
        // Observed LoadingState leads here, which calls LoadingView.showLoading; every show method
        // calls showLoading, which calls LoadingView.hideLoading.
        if (loadingView != null) loadingView.showLoading();
    }

    /**
     * 展示缓存内存中的安全指导
     */
    public void showCachedResult(GuideResult result) {
        // Same steps as showGuideResult, except that showLoading runs after the page is made
        // visible.
        this.result = result;
        pageView.setVisibility(View.VISIBLE);
        showLoading();
        pageView.showPage(this.result, viewModel.getExtJumpParam(), pageListener, notWhiteListed);
        // 初始化按钮状态参数
        pageView.getPage().initButtonState(false);
        pageView.getPage().initButtonState(true);

        reportPageShow(this.result);
    }

    /**
     * The third button restarts the animation before closing, the first stops it and reports the
     * scan start before continuing, and the second resets the page before jumping to the market.
     */
    public class GuidePageListener implements BottomGuideThreeButtonView.ButtonClickListener {
        @Override
        public void onThirdButtonClick(View view) {
            startPageAnimation();
            // btn_later (and the two-button bar's cancel): close, result 200.
            if (null != pageView.getPage()) pageView.getPage().onClose();
        }

        @Override
        public void onFirstButtonClick(View view) {
            stopPageAnimation();
            // Here this is the GuidePageListener instance, not the fragment.
            GuideStatReporter.reportScanStart(this, viewModel.getExtJumpParam());
            // btn_allow: continue the install, result 100.
            if (null != pageView.getPage()) pageView.getPage().onClickContinueInstall();
        }

        @Override
        public void onSecondButtonClick(View view) {
            resetPage();
            // The second button carries the market label the handler set.
            if (null != pageView.getPage()) pageView.getPage().jumpToMarket();
        }
    }

    @Override
    public boolean interceptBackPress() {
        // cancelInstallAndStat runs even when viewModel is null. Failure event 207 is reported
        // only when both the model and a cancel value exist. The method returns true in every
        // case.
        String tag = PageStatManager.getInstance().getPageId(this);
        String event = "207";
        String cancelInstallAndStat = ExtJumpHelper.cancelInstallAndStat(hostActivity);
        final GuideViewModel model = viewModel;
        if (null != model) {
            String sourcePackageName = model.getExtJumpTag();
            GuideStatReporter.reportScanSummary(sourcePackageName, tag);
            if (null != cancelInstallAndStat) {
                GuideStatReporter.reportFailure(event, sourcePackageName, tag, cancelInstallAndStat);
            }
        }
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the host activity, so this reads the ExtJumpParam that the activity placed in
        // the shared model.
        ViewModelProvider provider = new ViewModelProvider(hostActivity);
        GuideShareViewModel shareViewModel = provider.get(GuideShareViewModel.class);
        ExtJumpParam extJumpParam = shareViewModel.getExtJumpParam();
        // Without a jump parameter, no GuideViewModel or observer is created and pageView stays
        // hidden.
        if (null == extJumpParam) {
            ExtJumpHelper.setResultToInstallerDefault(hostActivity);
            return;
        }
        GuideViewModelFactory factory = new GuideViewModelFactory(extJumpParam);
        // Scoped to this fragment, and built by a factory that carries the jump parameter.
        this.viewModel = new ViewModelProvider(this, factory).get(GuideViewModel.class);
        applyLayoutPadding();
        hideLoading();
        // obtain data
        viewModel.loadData();
        // Tied to the view lifecycle, so updates stop once the view is destroyed.
        viewModel.getGuideLiveData().observe(getViewLifecycleOwner(), new Observer<GuideState>() {
            @Override
            public void onChanged(GuideState state) {
                // A state that matches none of the four branches is ignored.
                if (state instanceof LoadingState) {
                    hideLoading();
                } else if (state instanceof HasGuide) {
                    // notWhiteListed must be set before showGuideResult, because showPage reads
                    // it.
                    notWhiteListed = AppPermissionUtil.isGuideAllowed(state, viewModel.getExtJumpParam().getChannelPkg());
                    GuideResult result = ((HasGuide) state).getResult();
                    showGuideResult(result);
                } else if (state instanceof GuideFetchState) {
                    // A GuideFetchState falls back to the built-in default guide.
                    showDefaultGuide();
                } else if (state instanceof CachedResultState) {
                    notWhiteListed = AppPermissionUtil.isGuideAllowed(state, viewModel.getExtJumpParam().getChannelPkg());
                    GuideResult result1 = ((CachedResultState) state).getResult();
                    showCachedResult(result1);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLayoutPadding();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        hostActivity = getActivity();
        // With no host activity, no view is built and the method returns null.
        if (null == hostActivity) {
            ExtJumpHelper.setResultToInstallerDefault(hostActivity);
            return null;
        }
        FrameLayout fl = new FrameLayout(hostActivity);
        pageView = new ScanGuideView(hostActivity);
        pageView.setFragment(this);
        pageView.setVisibility(View.GONE);
        toolbar = ToolbarFactory.createToolbar(this);
        fl.addView(toolbar);
        // -1 is MATCH_PARENT. The page view is offset from the top by sg_scan_layout_margin_top.
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(-1,-1);
        flParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.sg_scan_layout_margin_top);
        fl.addView(pageView, flParams);
        loadingView = new LoadingView(hostActivity);
        // The loading view is added last, so in the FrameLayout it draws above both the toolbar
        // and the page.
        fl.addView(loadingView, new FrameLayout.LayoutParams(-1,-1));
        // 初始无扫描动效
        pageView.scanContent.setVisibility(View.GONE);
        setupToolbar();
        return fl;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Page statistics follow the lifecycle: onPageExit here, onPageGone in onPause and
        // onPageVisible in onResume.
        PageStatManager.getInstance().onPageExit(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PageStatManager.getInstance().onPageGone(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts a return to an already shown guide: it raises the counter shared with
        // reportPageShow and sets page_scan_state to "1" under the view model's jump tag.
        if (null != result) {
            exposureCount++;
            Map<String,String> map = new HashMap<>();
            map.put("page_exposure_count", String.valueOf(exposureCount));
            map.put("page_scan_state", "1");
            CdoStatManager.updateCommonStatMapByTag(viewModel.getExtJumpTag(), map);
            PageStatManager.getInstance().onPageVisible(this);
        }
    }

    public void showLoading() {
        // Does nothing before onCreateView creates the loading view.
        if (null == loadingView) return;
        loadingView.hideLoading();
    }
}
