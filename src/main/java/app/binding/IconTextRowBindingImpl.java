/*
 * Builds an IconTextRowBinding from one or more root views. mapBindings fills nine slots, and the
 * private constructor casts and stores them, clears every view's binding tag, attaches the binding
 * to the roots and marks it dirty. No variables or observable fields exist, so setVariable and
 * onFieldChange return false and executeBindings only resets the flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.oplus.appdetail.base.view.BaseIconImageView;

public class IconTextRowBindingImpl extends IconTextRowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because no view is looked up by id: all nine slots are found by binding tag, which is
     * why all nine tags are cleared in the constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Set to -1 so hasPendingBindings returns true until the first executeBindings runs.
     */
    private long mDirtyFlags = -1L;

    public IconTextRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 9, sIncludes, sViewsWithIds));
    }
    private IconTextRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // roots[0] serves as the binding's root. Slots are not in parameter order; for example,
        // slot 5 becomes appTime and slot 2 becomes appTs.
        super(bindingComponent, roots[0], 0
            , (BaseIconImageView) bindings[0]
            , (TextView) bindings[1]
            , (TextView) bindings[5]
            , (TextView) bindings[2]
            , (TextView) bindings[6]
            , (ImageView) bindings[8]
            , (View) bindings[4]
            , (TextView) bindings[7]
            , (TextView) bindings[3]
            );
        this.appIcon.setTag(null);
        this.appSize.setTag(null);
        this.appTime.setTag(null);
        this.appTs.setTag(null);
        this.appVersion.setTag(null);
        this.appSign.setTag(null);
        this.appToggleDivider.setTag(null);
        this.appVersionKey.setTag(null);
        this.appVersionValue.setTag(null);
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
