/*
 * Holds the uninstall screen's views, two child bindings for its included layouts and the
 * uninstall view model. The subclass fills every final field once, by position, through the
 * constructor and implements setUninstallViewModel.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.base.view.AppJumpView;
import com.oplus.appdetail.model.install.view.ProcessFailureLayout;
import com.oplus.appdetail.model.install.view.ProcessHintLayout;
import com.oplus.appdetail.model.uninstall.viewmodel.UninstallViewModel;
import com.oplus.appdetail.modelv2.guide.view.HeaderAppInfoView;

public abstract class UninstallActivityBindingBase extends ViewDataBinding {

    @NonNull
    public final AppJumpView appJumpView;
    @NonNull
    public final COUIButton uninstallButton;
    @NonNull
    public final HeaderAppInfoView headerAppInfoView;
    @NonNull
    public final ProcessFailureLayout processFailureLayout;
    @Bindable
    protected UninstallViewModel mUninstallViewModel;
    /**
     * Typed as the binding base class, so callers reach the card's views through this object's own
     * fields.
     */
    @NonNull
    public final RecommendCardBindingBase recommendCardLayout;
    @NonNull
    public final UninstallSuccessResultBindingBase uninstallSuccessLayout;
    @NonNull
    public final LinearLayout contentLayout;
    /**
     * In the subclass this receives slot 1, the ConstraintLayout holding both includes, while the
     * root view itself arrives as bottomLayout.
     */
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final COUIToolbar toolbar;
    @NonNull
    public final ConstraintLayout bottomLayout;
    @NonNull
    public final ProcessHintLayout processHintLayout;

    /**
     * Eleven arguments are matched by position with the subclass's super call; the two binding
     * arguments are objects with their own dirty state, not plain views.
     */
    protected UninstallActivityBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            HeaderAppInfoView headerAppInfoView,
            AppJumpView appJumpView,
            COUIButton uninstallButton,
            ProcessFailureLayout processFailureLayout,
            UninstallSuccessResultBindingBase uninstallSuccessLayout,
            RecommendCardBindingBase recommendCardLayout,
            LinearLayout contentLayout,
            ConstraintLayout rootLayout,
            COUIToolbar toolbar,
            ConstraintLayout bottomLayout,
            ProcessHintLayout processHintLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerAppInfoView = headerAppInfoView;
        this.appJumpView = appJumpView;
        this.uninstallButton = uninstallButton;
        this.processFailureLayout = processFailureLayout;
        this.uninstallSuccessLayout = uninstallSuccessLayout;
        this.recommendCardLayout = recommendCardLayout;
        this.contentLayout = contentLayout;
        this.rootLayout = rootLayout;
        this.toolbar = toolbar;
        this.bottomLayout = bottomLayout;
        this.processHintLayout = processHintLayout;
    }

    public abstract void setUninstallViewModel(@Nullable UninstallViewModel uninstallViewModel);

}
