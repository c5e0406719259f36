/*
 * Holds the twelve views of the result page plus the banner card view model that its subclass
 * reads when handling clicks. The subclass fills the final view fields once through the
 * constructor and implements setViewModel to replace the model.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.appdetail.model.finish.view.AppDisplayInfoView;
import com.oplus.appdetail.model.finish.view.DynamicIconImageView;

import card.BannerCard;

public abstract class FinishPageBindingBase extends ViewDataBinding {

    @NonNull
    public final DynamicIconImageView iconView;
    @NonNull
    public final ConstraintLayout containerLayout;
    @NonNull
    public final LinearLayout rightLayout;
    @NonNull
    public final View separatorFirst;
    @NonNull
    public final TextView summaryView;
    @NonNull
    public final COUIButton actionButton;
    @NonNull
    public final AppDisplayInfoView appDisplayInfo;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final View separatorThird;
    /**
     * Null until setViewModel runs; the subclass checks for null before each use, so clicks do
     * nothing until a model is set.
     */
    @Bindable
    protected BannerCard mViewModel;
    @NonNull
    public final ConstraintLayout bottomLayout;
    @NonNull
    public final View separatorSecond;
    @NonNull
    public final LinearLayout leftLayout;

    /**
     * The parameter order differs from the field order, and the subclass passes views by position,
     * so a change to this list must be matched in the subclass's super call or views land in the
     * wrong fields without any error unless their types differ.
     */
    protected FinishPageBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            AppDisplayInfoView appDisplayInfo,
            COUIButton actionButton,
            ConstraintLayout containerLayout,
            View separatorFirst,
            View separatorSecond,
            View separatorThird,
            DynamicIconImageView iconView,
            LinearLayout leftLayout,
            LinearLayout rightLayout,
            ConstraintLayout bottomLayout,
            TextView titleView,
            TextView summaryView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appDisplayInfo = appDisplayInfo;
        this.actionButton = actionButton;
        this.containerLayout = containerLayout;
        this.separatorFirst = separatorFirst;
        this.separatorSecond = separatorSecond;
        this.separatorThird = separatorThird;
        this.iconView = iconView;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.bottomLayout = bottomLayout;
        this.titleView = titleView;
        this.summaryView = summaryView;
    }

    /**
     * FinishPageBinding stores the model, sets its view-model dirty bit, notifies observers of
     * property id 1 and requests a rebind; passing null makes later clicks do nothing.
     */
    public abstract void setViewModel(@Nullable BannerCard BannerCard);

}
