/*
 * Holds the app bar, toolbar and content frame of one page layout and inflates that layout through
 * the data binding library, where the inflate without a component hands the library's default
 * component to the component overload.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.COUIDividerAppBarLayout;

/**
 * Common AppBar content page layout
 */
public abstract class AppBarPageBindingBase extends ViewDataBinding {

    @NonNull
    public final COUIDividerAppBarLayout appBarLayout;
    @NonNull
    public final FrameLayout contentContainer;
    @NonNull
    public final COUIToolbar toolbar;

    /**
     * Subclasses pass in the three views found in the inflated tree, and the final fields keep
     * them for the binding's lifetime.
     */
    protected AppBarPageBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            COUIDividerAppBarLayout appBarLayout,
            FrameLayout contentContainer,
            COUIToolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.contentContainer = contentContainer;
        this.toolbar = toolbar;
    }

    @NonNull
    public static AppBarPageBindingBase inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AppBarPageBindingBase inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // A null parent with attach set to false means the caller must add the returned root view
        // itself; the cast holds only while this layout resolves to a subclass of this type.
        return (AppBarPageBindingBase) inflateInternal(inflater, 2131493074, null, false, component);
    }

}
