/*
 * Binds the install result page, which includes three child layouts: a bottom button row and two
 * recommendation cards. The constructor maps views and child bindings, registers the children as
 * contained bindings and calls invalidateAll. Invalidation, pending checks and binding passes are
 * each forwarded to all three children. The page itself has no variables, so its own flag only
 * marks that a pass is due.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.scrollview.COUINestedScrollView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.R;
import com.oplus.appdetail.model.install.view.ProcessFailureLayout;
import com.oplus.appdetail.model.install.view.ProcessSuccessLayout;
import com.oplus.appdetail.modelv2.guide.view.HeaderAppInfoView;

public class InstallResultContentBinding extends InstallResultBinding {

    /**
     * Twelve slots in all. Index 0 includes the bottom button layout into slot 4, and index 1
     * includes the two card layouts into slots 2 and 3, in the order their names are listed.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(12);
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes.setIncludes(0, new String[]{"layout_bottom_three_button"}, new int[]{4},
                new int[]{com.oplus.appdetail.R.layout.layout_bottom_three_button});
        sIncludes.setIncludes(1, new String[]{"layout_recommend_card", "layout_no_recommend_new"},
                new int[]{2, 3}, new int[]{com.oplus.appdetail.R.layout.layout_recommend_card,
                        com.oplus.appdetail.R.layout.layout_no_recommend_new});
        sViewsWithIds = new SparseIntArray();
        // Views with plain ids fill slots 5 to 11. Together with the includes at 2 to 4 and the
        // containers at 0 and 1, all 12 slots are used.
        sViewsWithIds.put(R.id.toolbar_detail, 5);
        sViewsWithIds.put(R.id.content_bottom, 6);
        sViewsWithIds.put(R.id.scroll_view, 7);
        sViewsWithIds.put(R.id.app_intro_content, 8);
        sViewsWithIds.put(R.id.failure_layout, 9);
        sViewsWithIds.put(R.id.success_layout, 10);
        sViewsWithIds.put(R.id.content_top, 11);
    }

    private long mDirtyFlags = -1L;

    public InstallResultContentBinding(@Nullable androidx.databinding.DataBindingComponent component,
            @NonNull View root) {
        this(component, root, mapBindings(component, root, 12, sIncludes, sViewsWithIds));
    }

    private InstallResultContentBinding(androidx.databinding.DataBindingComponent component, View root,
            Object[] bindings) {
        // Slot 3 (the layout_no_recommend_new include) becomes recommendCard, and slot 2
        // (layout_recommend_card) becomes noRecommendCard. Slot 1 is recommendContainer and slot 0
        // is contentContainer. localFieldCount here is 3.
        super(component, root, 3, (View) bindings[11], (View) bindings[6],
                (HeaderAppInfoView) bindings[8],
                (BottomThreeButtonBinding) bindings[4],
                (LinearPairBinding) bindings[3],
                (ProcessFailureLayout) bindings[9], (ProcessSuccessLayout) bindings[10],
                (RecommendCardBindingBase) bindings[2], (ConstraintLayout) bindings[1],
                (COUINestedScrollView) bindings[7],
                (ConstraintLayout) bindings[0],
                (COUIToolbar) bindings[5]);
        // Registering the children links them to this binding, so they are bound as part of this
        // page.
        setContainedBinding(bottomButtons);
        setContainedBinding(recommendCard);
        setContainedBinding(noRecommendCard);
        recommendContainer.setTag((Object) null);
        contentContainer.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        // Checks its own flag first under the lock, then asks each child outside it; any child
        // with pending work makes the page pending.
        return noRecommendCard.hasPendingBindings()
                || recommendCard.hasPendingBindings() || bottomButtons.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Value 8 is this page's own invalidation bit; the children are invalidated too, so a
            // full refresh reaches them.
            mDirtyFlags = 8L;
        }
        noRecommendCard.invalidateAll();
        recommendCard.invalidateAll();
        bottomButtons.invalidateAll();
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Runs each child's pending pass in place during this page's pass, in the same order in
        // which they were invalidated.
        executeBindingsOn(noRecommendCard);
        executeBindingsOn(recommendCard);
        executeBindingsOn(bottomButtons);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The page declares no variables, so every id is refused and nothing is stored.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
