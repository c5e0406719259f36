/*
 * Creates a ButtonPanelBinding for one root view. mapBindings fills six slots, and the private
 * constructor casts them into the superclass fields, clears the tag on the button bar, stores the
 * binding on the root and schedules a first bind. With nothing to bind, executeBindings only
 * resets the dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

public class ButtonPanelBindingImpl extends ButtonPanelBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The same five view ids map to slots 1 to 5 as in AnimatedPanelBindingImpl; slot 0 here
        // is the button bar, found by its binding tag.
        sViewsWithIds.put(2131297202, 1);
        sViewsWithIds.put(2131296638, 2);
        sViewsWithIds.put(2131296657, 3);
        sViewsWithIds.put(2131296357, 4);
        sViewsWithIds.put(2131296354, 5);
    }

    private long mDirtyFlags = -1L;

    public ButtonPanelBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: index 0 for the tagged button bar plus the five id-matched views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ButtonPanelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (View) bindings[5]
                , (View) bindings[4]
                , (RelativeLayout) bindings[2]
                , (View) bindings[3]
                , (LinearLayoutCompat) bindings[0]
                , (View) bindings[1]
        );
        this.buttonBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * There are no expressions to evaluate; clearing the flag under the lock makes
     * hasPendingBindings return false afterwards.
     */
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

    /** The layout declares no variables. */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
