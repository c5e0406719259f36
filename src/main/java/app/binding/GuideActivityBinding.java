/*
 * Binds a guide screen layout that declares no variables, so its only work is mapping views and
 * tracking one dirty bit. The constructor maps six slots from the root, hands five views to the
 * base, keeps the root ConstraintLayout itself and schedules a first pass that merely clears the
 * flags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.base.view.LoadingView;
import com.oplus.appdetail.modelv2.guide.view.GuideBottomView;
import com.oplus.appdetail.modelv2.guide.view.HeaderAppInfoView;
import com.oplus.appdetail.modelv2.guide.view.ScanContentFrameLayout;

public class GuideActivityBinding extends GuideActivityBindingBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Ids here fill slots 1 to 5; slot 0 is the root, which is located through its binding
        // tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131297201, 1);
        sViewsWithIds.put(2131296641, 2);
        sViewsWithIds.put(2131297010, 3);
        sViewsWithIds.put(2131296391, 4);
        sViewsWithIds.put(2131296771, 5);
    }

    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Starts with every bit set, so a pending pass is reported before the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public GuideActivityBinding(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(
                bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private GuideActivityBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0
                , (GuideBottomView) bindings[4]
                , (HeaderAppInfoView) bindings[2]
                , (LoadingView) bindings[5]
                , (ScanContentFrameLayout) bindings[3]
                , (COUIToolbar) bindings[1]
        );
        rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's binding tag before setRootTag attaches this binding to the root view.
        rootLayout.setTag(null);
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
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so clearing the flags is all a pass does; hasPendingBindings then
            // returns false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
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
