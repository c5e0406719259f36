/*
 * Binds the web view screen's layout. The static table maps five view ids to slots in the array
 * that mapBindings fills; slot 0 holds the root CoordinatorLayout, and the private constructor
 * casts slots 1 to 5 into the parent's view fields. The layout has no variables or observable
 * fields, so the binding work only sets dirtyFlags: -1 at construction, 1 after invalidateAll and
 * 0 after executeBindings.
 */
package app.webview.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.appdetail.base.view.WebLoadFailView;

/**
 * dataBinding的关联类，使用后slot中的参数可以直接使用，不需要findViewById
 */
public class WebViewActivityBindingImpl extends WebViewActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // 视图id与绑定数组下标的对应关系
        sViewsWithIds = new SparseIntArray();
        // Each slot number here must match the index cast in the private constructor below, for
        // example slot 4 to AppBarLayout and slot 5 to COUIToolbar.
        sViewsWithIds.put(2131297331, 1);
        sViewsWithIds.put(2131297333, 2);
        sViewsWithIds.put(2131296767, 3);
        sViewsWithIds.put(2131296348, 4);
        sViewsWithIds.put(2131297332, 5);
    }

    @NonNull
    private final CoordinatorLayout coordinatorLayout;
    private long dirtyFlags = -1L;

    public WebViewActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root at index 0 plus the five mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Starts out true because dirtyFlags begins at -1.
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        // Marks the binding dirty before asking for a rebind, so that executeBindings can clear
        // the flag.
        requestRebind();
    }

    /**
     * Returns false for every id, since the layout declares no variables to set.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    private WebViewActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (AppBarLayout) bindings[4], (WebLoadFailView) bindings[3], (ProgressBar) bindings[1],
                (COUIToolbar) bindings[5], (WebView) bindings[2]);
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        // Clears the layout tag on the root container after mapBindings has read it; setRootTag
        // then attaches this binding to the root view.
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
