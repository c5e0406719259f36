/*
 * Looks up the puzzle page's seven views by id once, in the constructor, and keeps them as final
 * fields. No variables or observed fields are bound, so setVariable and onFieldChange always
 * return false and a rebind only clears the dirty flags.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.R;
import com.oplus.appdetail.model.guide.repository.identity.PuzzleVerifyView;

/**
 * Binding of layout activity_picture_verify (the picture puzzle page): the toolbar, the puzzle, its
 * slider, the refresh button and the success overlay (background, icon, text). Made by
 * app.binding.VerifyBinderMapper for the layout's tag.
 */
public class ActivityPictureVerifyBinding extends ViewDataBinding {
    @NonNull
    public final COUIToolbar toolbar;

    @NonNull
    public final PuzzleVerifyView puzzleVerifyView;

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final ImageView refreshButton;

    @NonNull
    public final View successBackground;

    @NonNull
    public final ImageView successIcon;

    @NonNull
    public final TextView successText;

    /**
     * Starts at -1 until the constructor's invalidateAll sets it to 1. executeBindings resets it
     * to 0, and hasPendingBindings only tests for non-zero. All access is under the binding's
     * lock.
     */
    private long mDirtyFlags = -1L;

    public ActivityPictureVerifyBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
            @NonNull View root) {
        // The 0 is the count of observed local fields, which matches onFieldChange having none.
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        puzzleVerifyView = root.findViewById(R.id.puzzle_verify_view);
        seekBar = root.findViewById(R.id.seek_bar);
        refreshButton = root.findViewById(R.id.refresh_button);
        successBackground = root.findViewById(R.id.success_background);
        successIcon = root.findViewById(R.id.success_icon);
        successText = root.findViewById(R.id.success_text);
        // The tag is cleared first, then setRootTag stores this binding on the root, so the root
        // view can be mapped back to it.
        root.setTag(null);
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
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        // Called outside the lock: requestRebind schedules executeBindings, which here just clears
        // the flags.
        requestRebind();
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
