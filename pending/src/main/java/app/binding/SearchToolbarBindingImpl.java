/*
 * Builds a SearchToolbarBinding from an inflated root view using the data binding library. The
 * public constructor collects the layout's views into a ten-slot array, the private one casts each
 * slot into the matching superclass field, and the dirty-flag methods track whether a rebind is
 * due. The layout binds no variables, so a rebind only clears the flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.model.guide.repository.identity.PuzzleVerifyView;

public class SearchToolbarBindingImpl extends SearchToolbarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Maps each view id to its slot in the bindings array; slots 1 to 9 are found this way,
        // while slot 0 is not listed and is found by the layout's binding tag.
        sViewsWithIds.put(2131296507, 1);
        sViewsWithIds.put(2131297311, 2);
        sViewsWithIds.put(2131297307, 3);
        sViewsWithIds.put(2131296959, 4);
        sViewsWithIds.put(2131296958, 5);
        sViewsWithIds.put(2131297123, 6);
        sViewsWithIds.put(2131297275, 7);
        sViewsWithIds.put(2131296433, 8);
        sViewsWithIds.put(2131297048, 9);
    }

    @NonNull
    private final ConstraintLayout mboundView1;
    /**
     * Starts at -1 (all bits set) so hasPendingBindings reports true before the first
     * executeBindings; invalidateAll sets it to 1 and executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;

    public SearchToolbarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private SearchToolbarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppCompatTextView) bindings[8]
                , (COUIToolbar) bindings[1]
                , (ImageView) bindings[5]
                , (PuzzleVerifyView) bindings[4]
                , (SeekBar) bindings[9]
                , (ImageView) bindings[6]
                , (AppCompatTextView) bindings[7]
                , (AppCompatTextView) bindings[3]
                , (AppCompatTextView) bindings[2]
        );
        this.mboundView1 = (ConstraintLayout) bindings[0];
        // Clears the binding tag that located this view during mapping, so the tag does not stay
        // on the view.
        this.mboundView1.setTag(null);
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

}
