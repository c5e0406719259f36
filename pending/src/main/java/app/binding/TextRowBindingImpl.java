/*
 * Creates a TextRowBinding from a set of root views. mapBindings fills an eight-slot array, the
 * private constructor casts the slots into the superclass fields, and the binding then tags the
 * roots with itself and marks itself dirty. No variables are bound, so the binding step only
 * clears the dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.oplus.appdetail.base.view.BaseIconImageView;
import com.oplus.appdetail.model.guide.ui.views.MarqueTextView;
import com.oplus.appdetail.model.guide.ui.views.PermissionTextView;

public class TextRowBindingImpl extends TextRowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only slots 5 to 7 are looked up by view id; slots 0 to 4 come from binding tags, which
        // is why those five views have their tags cleared below.
        sViewsWithIds.put(2131296349, 5);
        sViewsWithIds.put(2131297181, 6);
        sViewsWithIds.put(2131296364, 7);
    }

    private long mDirtyFlags = -1L;

    public TextRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] roots) {
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 8, sIncludes, sViewsWithIds));
    }
    private TextRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // The first root is handed to the superclass as the binding's root view, so the array must
        // hold at least one view.
        super(bindingComponent, roots[0], 0
            , (MarqueTextView) bindings[5]
            , (LinearLayoutCompat) bindings[4]
            , (BaseIconImageView) bindings[0]
            , (TextView) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (AppCompatTextView) bindings[7]
            , (PermissionTextView) bindings[6]
        );
        this.appNameLayout.setTag(null);
        this.appIcon.setTag(null);
        this.appName.setTag(null);
        this.appPermission.setTag(null);
        this.appSize.setTag(null);
        // Stores this binding on the root views so the library can find it from any of them later.
        setRootTag(roots);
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
