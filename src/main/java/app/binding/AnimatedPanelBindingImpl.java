/*
 * Builds an AnimatedPanelBinding over one root view. mapBindings gathers eight slots, the private
 * constructor casts them into the superclass fields, and the dirty flag tells the library whether
 * a rebind is pending. With no variables or observed fields, setVariable and onFieldChange always
 * return false and the binding step only clears the flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.oplus.anim.EffectiveAnimationView;

public class AnimatedPanelBindingImpl extends AnimatedPanelBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 7 are matched by view id; slot 0, the tips layout, is found through its
        // binding tag, so its tag is cleared after mapping.
        sViewsWithIds.put(2131297202, 1);
        sViewsWithIds.put(2131296638, 2);
        sViewsWithIds.put(2131296657, 3);
        sViewsWithIds.put(2131296357, 4);
        sViewsWithIds.put(2131296354, 5);
        sViewsWithIds.put(2131296734, 6);
        sViewsWithIds.put(2131296771, 7);
    }

    /**
     * The initial -1 makes hasPendingBindings return true until the first executeBindings sets the
     * flags to 0.
     */
    private long mDirtyFlags = -1L;
    public AnimatedPanelBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private AnimatedPanelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (View) bindings[5]
                , (View) bindings[4]
                , (RelativeLayout) bindings[2]
                , (View) bindings[3]
                , (LinearLayoutCompat) bindings[6]
                , (EffectiveAnimationView) bindings[7]
                , (LinearLayoutCompat) bindings[0]
                , (View) bindings[1]
        );
        this.tipsLayout.setTag(null);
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
        // After setting one dirty bit, asks the library to schedule executeBindings.
        requestRebind();
    }

    /** The layout declares no variables. */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    /**
     * Returning false tells the library that no observed field changed, which fits the zero local
     * field count passed to the superclass.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
