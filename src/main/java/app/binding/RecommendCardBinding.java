/*
 * Binds the card layout by mapping seven slots from the root and passing them to the base; the
 * layout has no variables, so a pass only clears the dirty flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Recommend card layout.
 */
public class RecommendCardBinding extends RecommendCardBindingBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids fill slots 1 to 6; slot 0 is the root, found through its binding tag.
        sViewsWithIds.put(2131296968, 1);
        sViewsWithIds.put(2131296676, 2);
        sViewsWithIds.put(2131297222, 3);
        sViewsWithIds.put(2131297252, 4);
        sViewsWithIds.put(2131296710, 5);
        sViewsWithIds.put(2131296675, 6);
    }

    private long mDirtyFlags = -1L;

    public RecommendCardBinding(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(
                bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private RecommendCardBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slot 0, the root LinearLayout, is passed as footerLayout, so that field names the whole
        // card view.
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[6]
                , (LinearLayout) bindings[2]
                , (ImageView) bindings[5]
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[0]
                , (TextView) bindings[3]
                , (TextView) bindings[4]
        );
        // Since footerLayout is the root, this clears the root's binding tag before setRootTag
        // stores the binding there.
        footerLayout.setTag(null);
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
            // Any non-zero value marks a pending pass; this layout uses only bit 0x1.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // executeBindings sets no view, so after it runs hasPendingBindings is false until
        // invalidateAll runs again.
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
