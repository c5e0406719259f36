/*
 * Declares the views of an install result page as final fields. These are a header, a toolbar, a
 * scroll view, success and failure layouts, a recommendation container, and the bindings of three
 * included layouts. A subclass maps the views and passes them in; the constructor only stores them
 * and sets no visibility or content.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.scrollview.COUINestedScrollView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.model.install.view.ProcessFailureLayout;
import com.oplus.appdetail.model.install.view.ProcessSuccessLayout;
import com.oplus.appdetail.modelv2.guide.view.HeaderAppInfoView;

public abstract class InstallResultBinding extends ViewDataBinding {

    @NonNull
    public final View contentTop;
    @NonNull
    public final View contentBottom;
    /**
     * bottomButtons, recommendCard and noRecommendCard hold child bindings of included layouts,
     * not views. The shown subclass registers them as contained bindings and runs their passes
     * within its own.
     */
    @NonNull
    public final BottomThreeButtonBinding bottomButtons;
    @NonNull
    public final LinearPairBinding recommendCard;
    @NonNull
    public final ProcessFailureLayout failureLayout;
    @NonNull
    public final ProcessSuccessLayout successLayout;
    @NonNull
    public final RecommendCardBindingBase noRecommendCard;
    @NonNull
    public final ConstraintLayout recommendContainer;
    @NonNull
    public final COUINestedScrollView scrollView;
    @NonNull
    public final ConstraintLayout contentContainer;
    @NonNull
    public final COUIToolbar toolbar;
    @NonNull
    public final HeaderAppInfoView headerView;

    /**
     * Parameter order differs from field order (headerView comes third, before the child
     * bindings), so a subclass must match arguments to this parameter list, not to the field list.
     */
    protected InstallResultBinding(Object bindingComponent, View root, int localFieldCount,
            View contentTop, View contentBottom, HeaderAppInfoView headerView,
            BottomThreeButtonBinding bottomButtons,
            LinearPairBinding recommendCard, ProcessFailureLayout failureLayout,
            ProcessSuccessLayout successLayout, RecommendCardBindingBase noRecommendCard,
            ConstraintLayout recommendContainer, COUINestedScrollView scrollView,
            ConstraintLayout contentContainer, COUIToolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.contentTop = contentTop;
        this.contentBottom = contentBottom;
        this.headerView = headerView;
        this.bottomButtons = bottomButtons;
        this.recommendCard = recommendCard;
        this.failureLayout = failureLayout;
        this.successLayout = successLayout;
        this.noRecommendCard = noRecommendCard;
        this.recommendContainer = recommendContainer;
        this.scrollView = scrollView;
        this.contentContainer = contentContainer;
        this.toolbar = toolbar;
    }
}
