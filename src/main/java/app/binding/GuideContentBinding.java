/*
 * Binds a guide page laid out in a constraint layout and passes its toolbar, app info header,
 * scroll area, content text and bottom button area to the base class. The page has no variables,
 * so its single dirty flag only tracks whether a pass is due: invalidateAll sets it and
 * executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.R;
import com.oplus.appdetail.base.view.RoundLinearLayout;
import com.oplus.appdetail.modelv2.guide.view.GuideBottomView;
import com.oplus.appdetail.modelv2.guide.view.HeaderAppInfoView;

public class GuideContentBinding extends GuideHeaderBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The ids map to slots 1 to 5 and the root takes slot 0, so mapBindings gets 6 slots.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar_detail, 1);
        sViewsWithIds.put(R.id.app_intro_content, 2);
        sViewsWithIds.put(R.id.content_scroll, 3);
        sViewsWithIds.put(R.id.content_text, 4);
        sViewsWithIds.put(R.id.button_container, 5);
    }

    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootLayout;

    public GuideContentBinding(@Nullable androidx.databinding.DataBindingComponent component, @NonNull View root) {
        this(component, root, mapBindings(component, root, 6, sIncludes, sViewsWithIds));
    }

    private GuideContentBinding(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // Slot order differs from argument order: bottomView 5, headerView 2, roundLayout 3,
        // toolbar 1, titleView 4.
        super(component, root, 0, (GuideBottomView) bindings[5], (HeaderAppInfoView) bindings[2], (RoundLinearLayout) bindings[3], (COUIToolbar) bindings[1], (TextView) bindings[4]);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag((Object) null);
        setRootTag(root);
        // invalidateAll replaces the starting -1 with 1 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // A pass has no views to update; it only clears the flag so that hasPendingBindings turns
        // false.
        synchronized (this) {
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
