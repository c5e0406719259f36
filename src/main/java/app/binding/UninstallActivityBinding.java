/*
 * Binds the uninstall screen, which embeds two included layouts, a success result and a recommend
 * card, as child bindings. The constructor maps eleven slots, registers both children as contained
 * bindings and schedules a first pass. invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings each handle this binding and then both children, while the view model setter
 * only stores its argument.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.base.view.AppJumpView;
import com.oplus.appdetail.model.install.view.ProcessFailureLayout;
import com.oplus.appdetail.model.install.view.ProcessHintLayout;
import com.oplus.appdetail.model.uninstall.viewmodel.UninstallViewModel;
import com.oplus.appdetail.modelv2.guide.view.HeaderAppInfoView;

public class UninstallActivityBinding extends UninstallActivityBindingBase {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The include table is sized to the eleven slots; the two layouts named here sit inside
        // slot 1 and their bindings fill slots 2 and 3, which is why the constructor casts those
        // slots to binding types instead of views.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(1,
                new String[]{"layout_uninstall_success_result", "layout_recommend_card"},
                new int[]{2, 3},
                new int[]{2131493121, 2131493113});
        sViewsWithIds = new SparseIntArray();
        // Plain views found by id fill slots 4 to 10; slots 0 and 1 are found by their binding
        // tags.
        sViewsWithIds.put(2131296876, 4);
        sViewsWithIds.put(2131296353, 5);
        sViewsWithIds.put(2131297300, 6);
        sViewsWithIds.put(2131296737, 7);
        sViewsWithIds.put(2131296355, 8);
        sViewsWithIds.put(2131296760, 9);
        sViewsWithIds.put(2131296409, 10);
    }

    private long mDirtyFlags = -1L;

    public UninstallActivityBinding(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(
                bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private UninstallActivityBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slot 0, the root, becomes bottomLayout and slot 1 becomes rootLayout; the included
        // bindings at slots 2 and 3 must be of the base binding types or these casts throw
        // ClassCastException.
        super(bindingComponent, root, 2
                , (HeaderAppInfoView) bindings[5]
                , (AppJumpView) bindings[8]
                , (COUIButton) bindings[10]
                , (ProcessFailureLayout) bindings[7]
                , (UninstallSuccessResultBindingBase) bindings[2]
                , (RecommendCardBindingBase) bindings[3]
                , (LinearLayout) bindings[9]
                , (ConstraintLayout) bindings[1]
                , (COUIToolbar) bindings[4]
                , (ConstraintLayout) bindings[0]
                , (ProcessHintLayout) bindings[6]
        );
        // Registering the children ties them to this binding, so their rebinds go through this one
        // rather than running on their own.
        setContainedBinding(uninstallSuccessLayout);
        setContainedBinding(recommendCardLayout);
        rootLayout.setTag(null);
        bottomLayout.setTag(null);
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
        // Own flags are checked first; the method then reports true if either child still has
        // work.
        if (uninstallSuccessLayout.hasPendingBindings()) {
            return true;
        }
        if (recommendCardLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        uninstallSuccessLayout.invalidateAll();
        recommendCardLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        uninstallSuccessLayout.setLifecycleOwner(lifecycleOwner);
        recommendCardLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setUninstallViewModel(@Nullable UninstallViewModel UninstallViewModel) {
        // Sets no dirty bit and requests no rebind, and executeBindings reads no model, so this
        // call changes no view by itself.
        this.mUninstallViewModel = UninstallViewModel;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Children bind after this binding's flags are cleared, within the same pass.
        executeBindingsOn(uninstallSuccessLayout);
        executeBindingsOn(recommendCardLayout);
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
