/*
 * Finds the install-cancelled page's views and its two included layouts' bindings through
 * mapBindings, using a class-wide table of includes and of ids to array slots. The two included
 * bindings are registered as children, so invalidating, checking for pending work and rebinding
 * this binding always pass on to them. The page binds no variables; its only state is a dirty flag
 * guarded by this.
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
import com.garberex.appcompat.scrollview.COUINestedScrollView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.R;
import com.oplus.appdetail.model.install.view.ProcessSuccessLayout;
import com.oplus.appdetail.modelv2.guide.view.HeaderAppInfoView;

/**
 * The install-cancelled page (activity_cancel_install): toolbar, app header, the cancel state, the
 * recommendation card (layout_recommend_card) and the market entry (layout_no_recommend_new), and
 * the finish / guide buttons.
 */
public class CancelInstallBinding extends ViewDataBinding {
    /**
     * Fourteen slots: the root (0), the content container (1), the two included bindings (2, 3)
     * and the ten views listed by id (4 to 13).
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(14);
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The content container (slot 1) includes the card and the market entry (slots 2, 3).
        sIncludes.setIncludes(1, new String[]{"layout_recommend_card", "layout_no_recommend_new"},
                new int[]{2, 3}, new int[]{R.layout.layout_recommend_card, R.layout.layout_no_recommend_new});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.divider_top_line, 6);
        sViewsWithIds.put(R.id.nested_scroll_view, 7);
        sViewsWithIds.put(R.id.header_view, 8);
        sViewsWithIds.put(R.id.layout_process_on, 9);
        sViewsWithIds.put(R.id.divider_bottom_line, 10);
        sViewsWithIds.put(R.id.bottom_button_layout, 11);
        sViewsWithIds.put(R.id.btn_finish, 12);
        sViewsWithIds.put(R.id.btn_right, 13);
    }

    @NonNull
    public final LinearLayout contentContainer;
    @NonNull
    public final RecommendCardBindingBase layoutRecommendCard;
    @NonNull
    public final LinearPairBinding layoutExtJump;
    @NonNull
    public final LinearLayout appBar;
    @NonNull
    public final COUIToolbar toolbar;
    @NonNull
    public final View dividerTopLine;
    @NonNull
    public final COUINestedScrollView nestedScrollView;
    @NonNull
    public final HeaderAppInfoView headerView;
    @NonNull
    public final ProcessSuccessLayout layoutProcessOn;
    @NonNull
    public final View dividerBottomLine;
    @NonNull
    public final LinearLayout bottomButtonLayout;
    @NonNull
    public final COUIButton btnFinish;
    @NonNull
    public final COUIButton btnRight;

    private long mDirtyFlags = -1L;

    public CancelInstallBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count passed here is the highest slot plus one, 13 + 1 = 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private CancelInstallBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2);
        this.contentContainer = (LinearLayout) bindings[1];
        // Slots 2 and 3 hold the bindings made for the included layouts, not views, hence the
        // binding types in these casts.
        this.layoutRecommendCard = (RecommendCardBindingBase) bindings[2];
        this.layoutExtJump = (LinearPairBinding) bindings[3];
        this.appBar = (LinearLayout) bindings[4];
        this.toolbar = (COUIToolbar) bindings[5];
        this.dividerTopLine = (View) bindings[6];
        this.nestedScrollView = (COUINestedScrollView) bindings[7];
        this.headerView = (HeaderAppInfoView) bindings[8];
        this.layoutProcessOn = (ProcessSuccessLayout) bindings[9];
        this.dividerBottomLine = (View) bindings[10];
        this.bottomButtonLayout = (LinearLayout) bindings[11];
        this.btnFinish = (COUIButton) bindings[12];
        this.btnRight = (COUIButton) bindings[13];
        // Registers each included binding as contained in this one before the first invalidateAll
        // reaches them.
        setContainedBinding(layoutRecommendCard);
        setContainedBinding(layoutExtJump);
        ((View) bindings[0]).setTag(null);
        contentContainer.setTag(null);
        setRootTag(root);
        // Runs only after every field is set, since invalidateAll calls into both included
        // bindings.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // True if either included binding still has work, even when this binding's own flag is
        // clear.
        return layoutRecommendCard.hasPendingBindings() || layoutExtJump.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Marks this binding dirty and also invalidates both children, so one rebind refreshes
            // all three.
            mDirtyFlags = 0x4L;
        }
        layoutRecommendCard.invalidateAll();
        layoutExtJump.invalidateAll();
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Example: after construction the flag is 0x4; this sets it to 0, then runs each
            // child's pending bindings, after which hasPendingBindings is false unless a child was
            // invalidated again.
            mDirtyFlags = 0;
        }
        executeBindingsOn(layoutRecommendCard);
        executeBindingsOn(layoutExtJump);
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
