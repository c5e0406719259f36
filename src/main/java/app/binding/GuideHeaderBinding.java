/*
 * Holds the views of the guide page layout as final fields, filled once by a subclass constructor
 * from its mapped view array.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.base.view.RoundLinearLayout;
import com.oplus.appdetail.modelv2.guide.view.GuideBottomView;
import com.oplus.appdetail.modelv2.guide.view.HeaderAppInfoView;

public abstract class GuideHeaderBinding extends ViewDataBinding {

    @NonNull
    public final GuideBottomView bottomView;
    @NonNull
    public final HeaderAppInfoView headerView;
    @NonNull
    public final RoundLinearLayout roundLayout;
    @NonNull
    public final COUIToolbar toolbar;
    @NonNull
    public final TextView titleView;
    /** The minors page (EnhanceMinorsFragment) names the header view so. */
    @NonNull
    public final HeaderAppInfoView headerAppInfo;

    protected GuideHeaderBinding(Object bindingComponent, View root, int localFieldCount,
            GuideBottomView bottomView, HeaderAppInfoView headerView,
            RoundLinearLayout roundLayout, COUIToolbar toolbar, TextView titleView) {
        // localFieldCount goes through to the library base class; the shown subclass passes 0.
        super(bindingComponent, root, localFieldCount);
        this.bottomView = bottomView;
        this.headerView = headerView;
        this.roundLayout = roundLayout;
        this.toolbar = toolbar;
        this.titleView = titleView;
        // headerAppInfo gets the same object as headerView, so both fields refer to one view and
        // no separate slot is needed.
        this.headerAppInfo = headerView;
    }
}
