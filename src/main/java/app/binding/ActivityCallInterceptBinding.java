/*
 * Holds the call intercept layout's two views, found by id once in the constructor; the layout
 * binds no variables, so every binding hook is empty.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.appdetail.R;

/**
 * Binding of R.layout.activity_call_intercept: the status bar spacer and the frame under it, the
 * two views CallInterceptActivity moves when the window changes.
 */
public class ActivityCallInterceptBinding extends ViewDataBinding {
    @NonNull
    public final View statusBar;

    @NonNull
    public final View frameRoot;

    public ActivityCallInterceptBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero local fields: nothing in this layout is observed.
        super(bindingComponent, root, 0);
        this.statusBar = root.findViewById(R.id.status_bar);
        this.frameRoot = root.findViewById(R.id.frame_root);
        // Clears the layout tag the mapper matched before setRootTag ties this binding to the
        // root.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, so executePendingBindings has nothing to run.
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }
}
