/*
 * Binds a failure layout with no variables: four slots are mapped from the root and handed to the
 * LinearPairBinding base, and each pass only clears the dirty flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ProcessFailureBinding extends LinearPairBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // These ids fill slots 1 to 3; slot 0 is the root LinearLayout, found by its binding tag.
        sViewsWithIds.put(2131296624, 1);
        sViewsWithIds.put(2131296626, 2);
        sViewsWithIds.put(2131296625, 3);
    }

    private long mDirtyFlags = -1L;

    public ProcessFailureBinding(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(
                bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ProcessFailureBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // 1 is passed as the local field count, but onFieldChange returns false, so no field
        // change triggers a rebind.
        super(bindingComponent, root, 1
                , (LinearLayout) bindings[1]
                , (TextView) bindings[3]
                , (TextView) bindings[2]
                , (LinearLayout) bindings[0]
        );
        // Clears a binding tag left from mapping before setRootTag stores this binding on the
        // root.
        appButtonSubLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets bit 0x2; hasPendingBindings only tests for a non-zero value, so the choice of
            // bit has no other effect here.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
