/*
 * Builds an AppCardBinding from a set of root views. mapBindings collects seven slots, the private
 * constructor casts them to View, RoundLinearLayout and TextView and passes them on in a fixed
 * order, and the binding then registers itself on the roots and marks itself dirty. The layout
 * binds no variables, so executeBindings does nothing but clear the dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.oplus.appdetail.base.view.RoundLinearLayout;

public class AppCardBindingImpl extends AppCardBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 2 to 6 are resolved by view id; slots 0 and 1 are found by their binding tags.
        sViewsWithIds.put(2131296556, 2);
        sViewsWithIds.put(2131297262, 3);
        sViewsWithIds.put(2131297261, 4);
        sViewsWithIds.put(2131297265, 5);
        sViewsWithIds.put(2131297264, 6);
    }


    /**
     * Holds -1 to mean dirty before the first bind; invalidateAll writes 1, executeBindings writes
     * 0, and hasPendingBindings checks for any value other than 0.
     */
    private long mDirtyFlags = -1L;

    public AppCardBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 7, sIncludes, sViewsWithIds));
    }
    private AppCardBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // roots[0] becomes the binding's root view, so the roots array must not be empty.
        super(bindingComponent, roots[0], 0
            , (View) bindings[2]
            , (RoundLinearLayout) bindings[0]
            , (TextView) bindings[1]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[6]
            , (TextView) bindings[5]
            );
        this.rootLayout.setTag(null);
        this.shareDate.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    /** No variables are bound in this layout. */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
