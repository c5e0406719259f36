/*
 * Finds the result page's bottom row and its three buttons through mapBindings, using an
 * id-to-slot table built once per class, and keeps a dirty flag. The layout binds no variables, so
 * a rebind only clears that flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.appdetail.R;

/**
 * The install result page's bottom button row (layout_bottom_three_button, included by
 * fragment_install_finish_new): the row and its three buttons (launch, done, the card's third
 * action).
 */
public class BottomThreeButtonBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each button's view id to its index in the array mapBindings returns, so bindings[1] to
     * bindings[3] are the buttons.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root row; the buttons are found by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.launch_button, 1);
        sViewsWithIds.put(R.id.done_button, 2);
        sViewsWithIds.put(R.id.btn_oap, 3);
    }

    @NonNull
    public final LinearLayout llBottomButton;
    @NonNull
    public final COUIButton launchButton;
    @NonNull
    public final COUIButton doneButton;
    @NonNull
    public final COUIButton btnOap;

    private long mDirtyFlags = -1L;

    public BottomThreeButtonBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root row plus the three buttons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private BottomThreeButtonBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.llBottomButton = (LinearLayout) bindings[0];
        this.launchButton = (COUIButton) bindings[1];
        this.doneButton = (COUIButton) bindings[2];
        this.btnOap = (COUIButton) bindings[3];
        // Clears the root's layout tag that mapBindings used to recognise it.
        llBottomButton.setTag(null);
        setRootTag(root);
        // Sets the flag to 1 and requests a rebind; until executeBindings runs, hasPendingBindings
        // reports true.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Every read and write of mDirtyFlags locks on this, so a check cannot interleave with a
        // reset.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Example: right after construction the flag is 1 and hasPendingBindings is true;
            // executePendingBindings runs executeBindings, which sets 0 and makes it false.
            mDirtyFlags = 0x1L;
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
