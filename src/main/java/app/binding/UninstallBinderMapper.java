/*
 * Resolves the uninstall page and its two included layouts to their binding classes, and their
 * root tags back to layout ids. Each getDataBinder branch first matches the layout id, then checks
 * the root view's tag against that layout's generated tag. A mismatch throws with the tag
 * received, so a new layout needs both a branch here and a matching tag in getLayoutId.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.appdetail.R;

import java.util.Collections;
import java.util.List;

/**
 * The uninstall page's layouts (the page and its two includes) to their bindings, the part of the
 * app module's mapper (com.oplus.appdetail.DataBinderMapperImpl, still pending with the other
 * screens' bindings) that this screen needs. The layout tags are the ones that mapper checks.
 */
public class UninstallBinderMapper extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Every branch compares against this one tag. A view without a tag gives null, which fails
        // every check.
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_uninstall_package) {
            if ("layout/activity_uninstall_package_0".equals(tag)) {
                return new UninstallActivityBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_uninstall_package is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.layout_uninstall_success_result) {
            if ("layout/layout_uninstall_success_result_0".equals(tag)) {
                return new UninstallSuccessResultBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for layout_uninstall_success_result is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.layout_recommend_card) {
            if ("layout/layout_recommend_card_0".equals(tag)) {
                return new RecommendCardBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for layout_recommend_card is invalid. Received: " + tag);
        }
        // Any other layout id gives null rather than an error.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here is bound from several root views, so this form answers null for every id.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_uninstall_package_0".equals(tag)) {
            return R.layout.activity_uninstall_package;
        }
        if ("layout/layout_uninstall_success_result_0".equals(tag)) {
            return R.layout.layout_uninstall_success_result;
        }
        if ("layout/layout_recommend_card_0".equals(tag)) {
            return R.layout.layout_recommend_card;
        }
        // An unknown tag gives 0, which is never a valid resource id.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
