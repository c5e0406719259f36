/*
 * Binds a result page whose action button and bottom area report clicks to a banner card view
 * model. The constructor maps twelve slots from the root, clears binding tags and builds two click
 * listeners, and executeBindings attaches them while the full-rebind bit is set.
 * _internalCallbackOnClick reads the current view model at click time and ignores the click while
 * it is null.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.appdetail.model.finish.view.AppDisplayInfoView;
import com.oplus.appdetail.model.finish.view.DynamicIconImageView;

import app.listener.ViewClickListener;
import card.BannerCard;

public class FinishPageBinding extends FinishPageBindingBase implements ViewClickListener.ViewClickCallback {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps view ids to slots 3 to 11 of the bindings array; slots 0 to 2 (bottomLayout,
        // actionButton, rightLayout) are not listed here and are found through their binding tags
        // instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131296692, 3);
        sViewsWithIds.put(2131296693, 4);
        sViewsWithIds.put(2131296694, 5);
        sViewsWithIds.put(2131296421, 6);
        sViewsWithIds.put(2131296700, 7);
        sViewsWithIds.put(2131296742, 8);
        sViewsWithIds.put(2131297239, 9);
        sViewsWithIds.put(2131296351, 10);
        sViewsWithIds.put(2131297225, 11);
    }

    /**
     * Bit 0x1 marks a changed view model and 0x2 a full rebind; starting at -1 sets every bit, so
     * hasPendingBindings reports true before the first pass.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;

    public FinishPageBinding(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(
                bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private FinishPageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppDisplayInfoView) bindings[11]
                , (COUIButton) bindings[1]
                , (ConstraintLayout) bindings[3]
                , (View) bindings[4]
                , (View) bindings[5]
                , (View) bindings[6]
                , (DynamicIconImageView) bindings[7]
                , (LinearLayout) bindings[8]
                , (LinearLayout) bindings[2]
                , (ConstraintLayout) bindings[0]
                , (TextView) bindings[9]
                , (TextView) bindings[10]
        );
        // These views carried binding tags for the mapping step, and clearing them keeps those
        // tags off the views afterwards.
        actionButton.setTag(null);
        rightLayout.setTag(null);
        bottomLayout.setTag(null);
        setRootTag(root);
        mCallback1 = new ViewClickListener(this, 2);
        mCallback2 = new ViewClickListener(this, 1);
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
            // Assigns rather than ORs, so a pending view-model bit is replaced by the full-rebind
            // bit, which executeBindings takes as the signal to attach both listeners.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void setViewModel(@Nullable BannerCard ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        // executeBindings acts only on bit 0x2, so a new view model changes no view here; the
        // click handlers pick it up the next time they run.
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        // Source id 1 is the number given to the bottom layout's listener and calls
        // onItemClick(view, false); id 2 is the action button's and calls onItemClick(view, true).
        switch (sourceId) {
            case 1: {
                BannerCard viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onItemClick(callbackArg, false);
                }
                break;
            }
            case 2: {
                BannerCard viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onItemClick(callbackArg, true);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;

        synchronized (this) {
            // Copies and clears the flags under the lock, so a change made while bindings run sets
            // fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.actionButton.setOnClickListener(mCallback1);
            this.bottomLayout.setOnClickListener(mCallback2);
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
