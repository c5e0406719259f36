/*
 * Holds the five views of the success result layout, set once by the subclass, with container
 * being the layout's root.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.oplus.appdetail.base.view.AppJumpView;

public abstract class UninstallSuccessResultBindingBase extends ViewDataBinding {

    @NonNull
    public final AppJumpView appJumpView;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final View divider;

    /**
     * Views arrive by position, so changes here must be mirrored in the subclass's super call,
     * where divider is passed as a plain View.
     */
    protected UninstallSuccessResultBindingBase(Object _bindingComponent, View _root,
            int _localFieldCount,
            AppJumpView appJumpView,
            View divider,
            LinearLayout container,
            TextView titleView,
            TextView subtitleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appJumpView = appJumpView;
        this.divider = divider;
        this.container = container;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}
