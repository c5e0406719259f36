/*
 * Shows the install guide card and reacts to risk-scan results on top of BaseGuideView. initViews
 * wires the bottom ViewStubHolder and the permission text. On foldable devices it also observes
 * the responsive UI status so the content's top margin follows the fold state. When scan results
 * arrive, showRiskScanResult decides between the risk view and the guide content. Safe results
 * close a real presenter, while trying-use mode swaps out the current presenter card before
 * startShowAnimation reveals the animated view, the optional title and the bottom stub. resetPage
 * and switchPage both clear the welfare view and close the presenter under the same package-name
 * condition.
 */
package com.oplus.appdetail.model.guide.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garberex.responsiveui.config.ResponsiveUIConfig;
import com.garberex.responsiveui.config.UIConfig;
import com.heytap.cdo.security.domain.pellenix.GuideResult;
import com.nearme.common.util.ListUtils;
import com.oplus.appdetail.R;
import com.oplus.appdetail.common.utils.BrandUtils;
import com.oplus.appdetail.common.utils.StringUtils;
import com.oplus.appdetail.model.experiment.ExperimentConfig;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;
import com.oplus.appdetail.model.guide.repository.riskScan.risk.RiskItem;
import com.oplus.appdetail.model.guide.safeguard.SuperGuardGuidCardType;

import java.util.List;
import java.util.Objects;

import app.stat.GuideStatReporter;

import animation.AnimationStartListener;

import guidecard.FeatureSwitch;
import guidecard.ViewStubHolder;

import guideanim.GuideAnimator;

import decorator.ViewDecorator;

public class InstallGuideMainView extends BaseGuideView {

    public PermissionTextView permissionText;
    /**
     * Cleared by disableIcon; once false, startShowAnimation leaves titleView's visibility as it
     * is, so disableIcon must run before the animation starts to have any effect.
     */
    private boolean iconVisible = true;
    /**
     * Both names start empty; the presenter is closed on reset or on safe results only when at
     * least one of them has been set to a non-empty value.
     */
    private String packageName = "";
    private String changedPackageName = "";
    private RelativeLayout contentLayout;
    private LinearLayout bottomLayout;

    public InstallGuideMainView(Context context) {
        super(context);
    }

    public InstallGuideMainView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InstallGuideMainView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void startShowAnimation() {
        // Visibility changes run in onAnimationStart, so the views appear as the animation begins
        // instead of popping in before it.
        GuideAnimator.showWithAnimation(animView, new AnimationStartListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animView.setVisibility(View.VISIBLE);
                if (iconVisible) {
                    titleView.setVisibility(View.VISIBLE);
                }
                stubHolder.show();
            }
        });
    }

    // Unfolded screens drop the top margin of the content.
    private void updateTopMargin() {
        // Only ConstraintLayout params are handled; any other parent layout leaves the margin
        // untouched.
        if (!(contentLayout.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) {
            return;
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        // Objects.equals tolerates a null LiveData value, and a null status takes the else branch
        // and gets the dimension margin.
        if (Objects.equals(ResponsiveUIConfig.getDefault(getContext()).getUiStatus().getValue(),
                UIConfig.Status.UNFOLD)) {
            params.topMargin = 0;
        } else {
            params.topMargin =
                    getResources().getDimensionPixelOffset(R.dimen.super_guard_guide_card_margin_bottom);
        }
    }

    /**
     * Called by the UI-status observer registered in initViews on foldable devices.
     */
    private void onUiStatusChanged(UIConfig.Status status) {
        updateTopMargin();
    }

    /**
     * Used as the presenter's dismiss callback, so the guide is shown only after the old card is
     * gone.
     */
    private void onFoldStateChanged() {
        startShowAnimation();
    }

    private boolean isNewModeStyle() {
        // The feature switch wins when on; the experiment config is consulted only when the switch
        // is off.
        if (FeatureSwitch.isNewModeEnabled()) {
            return true;
        }
        return ExperimentConfig.useNewModeStyle();
    }

    private void resetGuideState() {
        welfareView.reset();
        welfareView.setTips(getResources().getString(R.string.super_guard_guide_process_num_pre_tips));
        // The close is skipped for a null or empty presenter and when no package name is known.
        // The welfare tips are restored either way.
        if (presenter != null && !(presenter instanceof GuideEmptyPresenter)
                && (StringUtils.isNotEmpty(packageName) || StringUtils.isNotEmpty(changedPackageName))) {
            presenter.close();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.module_appdetail_guide_main_view;
    }

    @Override
    public void bindGuideResult(@NonNull GuideResult guideResult, @NonNull ExtJumpParam extJumpParam,
            GuideCardPresenter.Callback callback, boolean isFoldDevice) {
        // The base binding runs first, and then the welfare label is forwarded to any presenter
        // that is neither null nor a GuideEmptyPresenter.
        super.bindGuideResult(guideResult, extJumpParam, callback, isFoldDevice);
        String welfareTextPrefix = guideResult.getWelfareLabel();
        if (presenter != null && !(presenter instanceof GuideEmptyPresenter)) {
            presenter.setWelfareLabel(welfareTextPrefix);
        }
    }

    @Override
    protected void initViews(View rootView) {
        ViewStub bottomStub = rootView.findViewById(R.id.bottom_stub);
        // startShowAnimation, refreshCard and bindCard all use stubHolder, so initViews must run
        // before any of them.
        stubHolder = new ViewStubHolder(bottomStub);
        LinearLayoutCompat buttonLayout = rootView.findViewById(R.id.button_layout);
        PermissionTextView permissionTextView = rootView.findViewById(R.id.permission_text);
        permissionText = permissionTextView;
        ViewDecorator.applyTouchEffect(permissionTextView, permissionTextView, true);
        contentLayout = rootView.findViewById(R.id.layout_guide_content);
        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        if (BrandUtils.isFoldable()) {
            // The cast requires the view's context to be a ComponentActivity, or it throws
            // ClassCastException. The observer is tied to that activity's lifecycle.
            ResponsiveUIConfig.getDefault(getContext()).getUiStatus().observe((ComponentActivity) getContext(),
                    status -> {
                        onUiStatusChanged(status);
                    });
        }
    }

    @Override
    public void onRiskScanResult(boolean isTryingUse, List<RiskItem> results) {
        // Results delivered through this callback are always treated as not prepared.
        showRiskScanResult(isTryingUse, false, results);
    }

    @Override
    public void showRiskScanResult(boolean isTryingUse, boolean isPrepared, List<RiskItem> results) {
        // Only new-mode style outside trying-use touches riskView. It is hidden for safe results,
        // and shown with an exposure report for non-empty unsafe ones. If results are unsafe but
        // null or empty, riskView keeps its earlier visibility.
        if (isNewModeStyle() && !isTryingUse) {
            animView.setVisibility(View.VISIBLE);
            if (risk.RiskUtils.isSafe(results)) {
                riskView.setVisibility(View.GONE);
            } else if (!ListUtils.isNullOrEmpty(results)) {
                riskView.setVisibility(View.VISIBLE);
                GuideStatReporter.reportRiskCardExposure(activityRef.get(),
                        getPage().pageParam.getExtJumpTag());
            }
        }
        // A visible risk card suppresses the guide content; otherwise the base class shows it.
        if (riskView.getVisibility() == View.GONE) {
            super.showGuideContent(isTryingUse, isPrepared);
        }
        // Safe results end here for any presenter except GuideEmptyPresenter, so the trying-use
        // card swap below is skipped. A GuideEmptyPresenter falls through.
        if (risk.RiskUtils.isSafe(results)
                && !(presenter instanceof GuideEmptyPresenter)) {
            if (presenter != null
                    && (StringUtils.isNotEmpty(packageName) || StringUtils.isNotEmpty(changedPackageName))) {
                presenter.close();
            }
            return;
        }
        if (isTryingUse) {
            titleView.setText(R.string.super_guard_guide_main_view_title);
            if (bottomLayout != null) {
                ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
                // The bottom margin is set only when the params support margins, and
                // setLayoutParams re-applies them so the change takes effect.
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    int marginPixelSize = getResources()
                            .getDimensionPixelSize(R.dimen.super_guard_guide_card_margin_bottom);
                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin =
                            marginPixelSize;
                    bottomLayout.setLayoutParams(layoutParams);
                }
            }
            // An empty presenter's card is animated out, and the show animation starts as soon as
            // that exit animation begins.
            if (presenter instanceof GuideEmptyPresenter) {
                GuideAnimator.animateCardOut(getContext(), false,
                        presenter, presenter.anchor, presenter.config,
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                startShowAnimation();
                            }
                        });
            } else if (presenter != null) {
                // A visible card is dismissed first, with the show animation running after
                // dismissal. A hidden card is just hidden and the guide shown at once.
                if (presenter.cardView.getVisibility() == View.VISIBLE) {
                    presenter.dismiss(() -> {
                        onFoldStateChanged();
                    });
                } else {
                    presenter.hide();
                    startShowAnimation();
                }
            }
        }
    }

    @Override
    public void resetPage() {
        super.resetPage();
        resetGuideState();
    }

    @Override
    public void switchPage(boolean isTryingUsePage) {
        super.switchPage(isTryingUsePage);
        resetGuideState();
    }

    public void disableIcon() {
        iconVisible = false;
    }

    public void setChangPkg(String changPkg) {
        this.changedPackageName = changPkg;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void dispatchPermissions(String[] permissions, boolean result) {
        // Permission results are forwarded unchanged to the permission helper.
        permissionHelper.onPermissionResult(permissions, result);
    }

    public void refreshCard() {
        stubHolder.refresh();
    }

    public void bindCard(ExtJumpParam param, SuperGuardGuidCardType type) {
        // A null param passes a null tag to the stub holder rather than failing.
        stubHolder.bind(param != null ? param.getExtJumpTag() : null, type);
    }
}
