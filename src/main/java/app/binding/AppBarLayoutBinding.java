/*
 * Binds a layout whose root is a linear layout holding an app bar, a toolbar and a frame for a
 * cut-out title, and passes those three views to the base class. The layout has no variables, so
 * the dirty flag only records whether a binding pass is due: invalidateAll sets it and schedules a
 * pass, executeBindings clears it, and hasPendingBindings reports it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.COUIDividerAppBarLayout;
import com.oplus.appdetail.R;

public class AppBarLayoutBinding extends AppBarPageBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings fills; slot 0 is the root, so
     * ids at slots 1 to 3 need an array of 4.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.appbar_detail_layout, 1);
        sViewsWithIds.put(R.id.toolbar_detail, 2);
        sViewsWithIds.put(R.id.cut_out_title_detail, 3);
    }
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 1, so any
     * nonzero value means a pass is due.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;

    public AppBarLayoutBinding(@Nullable androidx.databinding.DataBindingComponent component, @NonNull View root) {
        this(component, root, mapBindings(component, root, 4, sIncludes, sViewsWithIds));
    }
    private AppBarLayoutBinding(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0, (COUIDividerAppBarLayout) bindings[1], (FrameLayout) bindings[3], (COUIToolbar) bindings[2]);
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag((Object) null);
        // Ties this binding to the root view so the library can look it up from that view;
        // invalidateAll then marks the first pass.
        setRootTag(root);
        invalidateAll();

    }
    @Override
    public boolean hasPendingBindings() {

        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }
    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /** The layout has no variables, so none is set. */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
