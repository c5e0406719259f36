/*
 * Creates a ScrollableContentBinding for one root view. mapBindings gathers eleven slots, and the
 * private constructor casts slots 1 to 10 into the superclass fields, keeps slot 0 as a private
 * root layout, clears the tags of tag-located views, registers the binding on the root and
 * schedules a first bind. Nothing is bound, so executeBindings only resets the dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.scrollview.COUIScrollView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.COUIDividerAppBarLayout;

public class ScrollableContentBindingImpl extends ScrollableContentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 2 to 10 come from these view ids; slots 0 and 1 are not listed and are found by
        // binding tag, which is why their tags are cleared below.
        sViewsWithIds.put(2131296818, 2);
        sViewsWithIds.put(2131296348, 3);
        sViewsWithIds.put(2131297009, 4);
        sViewsWithIds.put(2131297024, 5);
        sViewsWithIds.put(2131297244, 6);
        sViewsWithIds.put(2131297243, 7);
        sViewsWithIds.put(2131296386, 8);
        sViewsWithIds.put(2131296407, 9);
        sViewsWithIds.put(2131296404, 10);
    }

    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * The value -1 marks the binding dirty from construction; invalidateAll writes 1 and
     * executeBindings writes 0.
     */
    private long mDirtyFlags = -1L;

    public ScrollableContentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private ScrollableContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are cast in parameter order, not slot order: slot 3 is the app bar, slot 8 the
        // root container, slot 10 the positive button and slot 9 the negative button.
        super(bindingComponent, root, 0
                , (COUIDividerAppBarLayout) bindings[3]
                , (ConstraintLayout) bindings[8]
                , (COUIButton) bindings[10]
                , (COUIButton) bindings[9]
                , (View) bindings[2]
                , (COUIToolbar) bindings[4]
                , (COUIScrollView) bindings[5]
                , (LinearLayout) bindings[1]
                , (TextView) bindings[7]
                , (TextView) bindings[6]
        );
        // Slot 0 has no public field, so it is kept here only so its tag can be cleared.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.contentLinear.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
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
            mDirtyFlags = 1L;
        }
        requestRebind();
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
