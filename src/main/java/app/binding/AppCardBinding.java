/*
 * Holds the depth-scan card's views for a subclass, which finds them and hands them to the
 * constructor; callers get an instance through inflate.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.appdetail.R;
import com.oplus.appdetail.base.view.RoundLinearLayout;

/**
 * Binding of the depth-scan entrance card (layout_enhane_guard_prescan, merged into
 * EnhancePreScanView): the card, its title ({@link #shareDate}, read as {@link #tvSafetyTip}), the
 * default plan's block, the enhance header, badge and description of plans B/C, and the scan link.
 * {@link AppCardBindingImpl} finds the views.
 */
public abstract class AppCardBinding extends ViewDataBinding {
    @NonNull
    public final View defaultPlanView;
    @NonNull
    public final RoundLinearLayout rootLayout;
    @NonNull
    public final TextView shareDate;
    @NonNull
    public final TextView tvSafetyTip;
    @NonNull
    public final TextView enhanceHeader;
    @NonNull
    public final TextView enhanceBadge;
    @NonNull
    public final TextView enhanceDesc;
    @NonNull
    public final TextView tvScanTips;

    /**
     * There is no separate parameter for tvSafetyTip; it is filled from shareDate, so text set
     * through either field lands in the same view.
     */
    protected AppCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
            View defaultPlanView, RoundLinearLayout rootLayout, TextView shareDate,
            TextView enhanceHeader, TextView enhanceBadge, TextView enhanceDesc, TextView tvScanTips) {
        super(_bindingComponent, _root, _localFieldCount);
        this.defaultPlanView = defaultPlanView;
        this.rootLayout = rootLayout;
        this.shareDate = shareDate;
        this.tvSafetyTip = shareDate;
        this.enhanceHeader = enhanceHeader;
        this.enhanceBadge = enhanceBadge;
        this.enhanceDesc = enhanceDesc;
        this.tvScanTips = tvScanTips;
    }

    /**
     * Inflates the card layout with the default binding component; the cast holds only if the
     * mapper in use returns an AppCardBinding for this layout id.
     */
    @NonNull
    public static AppCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Because the layout is a merge, LayoutInflater needs a non-null root with attachToRoot
        // true, or it throws an InflateException.
        return (AppCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_enhane_guard_prescan,
                root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
