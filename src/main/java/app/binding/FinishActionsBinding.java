/*
 * Binds a four-row action layout, where each row has an icon, a button and text views, and routes
 * clicks on icons and buttons to the bound card. The constructor maps views into slots, creates
 * eight click listeners keyed by source ids 1 to 8, and calls invalidateAll, so the first binding
 * pass attaches those listeners. setData stores the card and notifies observers but updates no
 * view. Each click reads whatever card is current at that moment and forwards its row index
 * through onItemClick.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.appdetail.R;
import com.oplus.appdetail.model.finish.view.DynamicIconImageView;

import app.listener.ViewClickListener;
import card.AppListCard;

public class FinishActionsBinding extends FinishBaseBinding implements ViewClickListener.ViewClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 9 to 16 come from these ids. Slots 1 to 8 hold the icons and buttons and are not
     * listed here. With slot 0 for the root, 17 slots cover indices 0 to 16.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.primary_icon_description, 9);
        sViewsWithIds.put(R.id.primary_title1, 10);
        sViewsWithIds.put(R.id.secondary_icon_description, 11);
        sViewsWithIds.put(R.id.secondary_title1, 12);
        sViewsWithIds.put(R.id.tertiary_icon_description, 13);
        sViewsWithIds.put(R.id.tertiary_title1, 14);
        sViewsWithIds.put(R.id.quaternary_icon_description, 15);
        sViewsWithIds.put(R.id.quaternary_title1, 16);
    }
    /**
     * Bit value 2 asks for listeners to be attached and bit value 1 records a data change; the
     * starting -1 is replaced in the constructor by invalidateAll, which assigns 2.
     */
    private long mDirtyFlags = -1L;
    /**
     * Each listener passes its own source id back to _internalCallbackOnClick; executeBindings
     * puts odd ids on icons and even ids on buttons.
     */
    @Nullable
    private final View.OnClickListener mCallback8;
    @Nullable
    private final View.OnClickListener mCallback6;
    @Nullable
    private final View.OnClickListener mCallback4;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback7;
    @Nullable
    private final View.OnClickListener mCallback5;
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback1;

    public FinishActionsBinding(@Nullable androidx.databinding.DataBindingComponent component, @NonNull View root) {
        this(component, root, mapBindings(component, root, 17, sIncludes, sViewsWithIds));
    }

    private FinishActionsBinding(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // Slot-to-field order: root 0, icons 1, 3, 5, 7 and buttons 2, 4, 6, 8. The views at slots
        // 9, 11, 13, 15 (the icon description ids) become primaryTitle to quaternaryTitle, and
        // slots 10, 12, 14, 16 become text1 to text4.
        super(component, root, 0, (LinearLayout) bindings[0], (COUIButton) bindings[2], (DynamicIconImageView) bindings[1],
                (TextView) bindings[9], (COUIButton) bindings[4], (DynamicIconImageView) bindings[3],
                (TextView) bindings[11], (COUIButton) bindings[6], (DynamicIconImageView) bindings[5],
                (TextView) bindings[13], (COUIButton) bindings[8], (DynamicIconImageView) bindings[7],
                (TextView) bindings[15], (TextView) bindings[10], (TextView) bindings[12],
                (TextView) bindings[14], (TextView) bindings[16]);
        // Clears the tags of the views located during mapping, then ties the binding to the root.
        rootLayout.setTag((Object) null);
        primaryButton.setTag((Object) null);
        primaryIcon.setTag((Object) null);
        secondaryButton.setTag((Object) null);
        secondaryIcon.setTag((Object) null);
        tertiaryButton.setTag((Object) null);
        tertiaryIcon.setTag((Object) null);
        quaternaryButton.setTag((Object) null);
        quaternaryIcon.setTag((Object) null);
        setRootTag(root);
        // The listeners are built before invalidateAll, so they already exist when the first pass
        // attaches them.
        this.mCallback8 = new ViewClickListener(this, 8);
        this.mCallback6 = new ViewClickListener(this, 6);
        this.mCallback4 = new ViewClickListener(this, 4);
        this.mCallback2 = new ViewClickListener(this, 2);
        this.mCallback7 = new ViewClickListener(this, 7);
        this.mCallback5 = new ViewClickListener(this, 5);
        this.mCallback3 = new ViewClickListener(this, 3);
        this.mCallback1 = new ViewClickListener(this, 1);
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
            // Assigns rather than ORs, so a pending data bit 1 is replaced; executeBindings reads
            // only bit 2.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public void setData(@Nullable AppListCard data) {
        this.data = data;
        synchronized (this) {
            // Sets bit 1, so hasPendingBindings reports true until the next pass, although
            // executeBindings has no work for this bit.
            mDirtyFlags |= 1L;
        }
        // Notifies observers of the bindable property with id 1, then schedules a pass.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    // Each icon and its button report the same action index to the card.
    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        boolean result;
        // The card is read once into a local, so the null check and the call use the same
        // reference even if setData runs meanwhile. With no card the click is ignored, and ids
        // outside 1 to 8 do nothing.
        AppListCard card = data;
        // The row index is (sourceId - 1) / 2. For example, id 6 is set on tertiaryButton and
        // gives (6 - 1) / 2 = 2, which calls onItemClick(view, 2).
        switch(sourceId) {
            case 1:
                result = card != null;
                if (result) {
                    card.onItemClick(view, 0);
                }
                break;
            case 2:
                result = card != null;
                if (result) {
                    card.onItemClick(view, 0);
                }
                break;
            case 3:
                result = card != null;
                if (result) {
                    card.onItemClick(view, 1);
                }
                break;
            case 4:
                result = card != null;
                if (result) {
                    card.onItemClick(view, 1);
                }
                break;
            case 5:
                result = card != null;
                if (result) {
                    card.onItemClick(view, 2);
                }
                break;
            case 6:
                result = card != null;
                if (result) {
                    card.onItemClick(view, 2);
                }
                break;
            case 7:
                result = card != null;
                if (result) {
                    card.onItemClick(view, 3);
                }
                break;
            case 8:
                result = card != null;
                if (result) {
                    card.onItemClick(view, 3);
                }
                break;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Takes and clears the flags under the lock, so a change made during this pass marks a
            // new pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only invalidateAll sets bit 2, so listeners are attached on the first pass and after
        // later invalidations, not on data changes.
        if ((dirtyFlags & 2) != 0) {
            primaryButton.setOnClickListener(mCallback2);
            primaryIcon.setOnClickListener(mCallback1);
            secondaryButton.setOnClickListener(mCallback4);
            secondaryIcon.setOnClickListener(mCallback3);
            tertiaryButton.setOnClickListener(mCallback6);
            tertiaryIcon.setOnClickListener(mCallback5);
            quaternaryButton.setOnClickListener(mCallback8);
            quaternaryIcon.setOnClickListener(mCallback7);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, so nothing can be stored through this method; setData is the
        // way the card gets set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0, no observable fields are tracked, so there is nothing to
        // react to.
        return false;
    }
}
