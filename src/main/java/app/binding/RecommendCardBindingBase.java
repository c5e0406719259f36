/*
 * Holds the seven views of the card, set once by the subclass constructor; no view model is
 * declared.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Recommend card layout.
 */
public abstract class RecommendCardBindingBase extends ViewDataBinding {

    @NonNull
    public final FrameLayout frameLayout;
    @NonNull
    public final LinearLayout infoLayout;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final LinearLayout actionLayout;
    /**
     * In RecommendCardBinding this receives the root of the card layout, not a child inside it.
     */
    @NonNull
    public final LinearLayout footerLayout;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;

    /**
     * Views arrive by position, so reordering these parameters needs the same change in the
     * subclass's super call.
     */
    protected RecommendCardBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout frameLayout,
            LinearLayout infoLayout,
            ImageView iconView,
            LinearLayout actionLayout,
            LinearLayout footerLayout,
            TextView titleView,
            TextView subtitleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frameLayout = frameLayout;
        this.infoLayout = infoLayout;
        this.iconView = iconView;
        this.actionLayout = actionLayout;
        this.footerLayout = footerLayout;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}
