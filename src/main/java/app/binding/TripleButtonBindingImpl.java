/*
 * Builds a TripleButtonBinding from root views. mapBindings fills four slots by binding tag, and
 * the private constructor casts them into the three buttons and the checkbox, clears their tags,
 * attaches the binding to the roots and marks it dirty. No variables are bound, so binding only
 * clears the flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.checkbox.COUICheckBox;

public class TripleButtonBindingImpl extends TripleButtonBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because every slot is found by binding tag rather than by view id.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Holds -1 so hasPendingBindings stays true until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public TripleButtonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 4, sIncludes, sViewsWithIds));
    }
    private TripleButtonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // Slot 3 is the positive button, slot 1 the negative, slot 2 the neutral and slot 0 the
        // checkbox; roots[0] must exist and becomes the root view.
        super(bindingComponent, roots[0], 0
            , (COUIButton) bindings[3]
            , (COUIButton) bindings[1]
            , (COUIButton) bindings[2]
            , (COUICheckBox) bindings[0]
            );
        this.agreeCheckBox.setTag(null);
        this.negativeButton.setTag(null);
        this.neutralButton.setTag(null);
        this.positiveButton.setTag(null);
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
