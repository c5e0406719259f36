/*
 * Binds the guide screen variant that includes a ViewStub, wrapping the stub in a ViewStubProxy so
 * a layout inflated from it later can be bound as well. The constructor maps seven slots and links
 * the proxy back to this binding; each pass clears the flags and, once the stub has produced a
 * binding, also runs that binding's pending work.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.base.view.LoadingView;
import com.oplus.appdetail.modelv2.guide.view.GuideBottomView;
import com.oplus.appdetail.modelv2.guide.view.HeaderAppInfoView;
import com.oplus.appdetail.modelv2.guide.view.ScanContentFrameLayout;

public class GuideStubBinding extends GuideStubBindingBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 4 use the same ids as the activity guide layout; slot 5 is the ViewStub, and
        // the loading view, with the same id as there, moves to slot 6.
        sViewsWithIds.put(2131297201, 1);
        sViewsWithIds.put(2131296641, 2);
        sViewsWithIds.put(2131297010, 3);
        sViewsWithIds.put(2131296391, 4);
        sViewsWithIds.put(2131297329, 5);
        sViewsWithIds.put(2131296771, 6);
    }

    @NonNull
    private final ConstraintLayout rootLayout;

    private long mDirtyFlags = -1L;

    public GuideStubBinding(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(
                bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private GuideStubBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (GuideBottomView) bindings[4]
                , (HeaderAppInfoView) bindings[2]
                , (LoadingView) bindings[6]
                , (ScanContentFrameLayout) bindings[3]
                , (COUIToolbar) bindings[1]
                , new ViewStubProxy((ViewStub) bindings[5])
        );
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        // Makes this the containing binding, so a binding created when the stub inflates is
        // attached to this one.
        stubLayout.setContainingBinding(this);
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
            mDirtyFlags = 0;
        }
        // getBinding stays null until the stub is inflated into a binding layout, so before that a
        // pass only clears the flags.
        if (stubLayout.getBinding() != null) {
            executeBindingsOn(stubLayout.getBinding());
        }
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
