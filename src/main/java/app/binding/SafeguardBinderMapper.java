/*
 * Resolves the two safeguard layouts to their binding classes, and their root tags back to layout
 * ids. getDataBinder matches the layout id first. It then requires the root view's tag to equal
 * that layout's generated tag, so a view inflated from another layout file throws instead of being
 * bound with the wrong class. The tag strings in getDataBinder and getLayoutId must stay
 * identical.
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
 * The safeguard screens' layouts (the enhanced protection panel, the safeguard mode page) to their
 * bindings: the part of the app module's mapper (com.oplus.appdetail.DataBinderMapperImpl, still
 * pending with the other screens' bindings) that these screens need, with the layout tags that
 * mapper checks.
 */
public class SafeguardBinderMapper extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The tag is read once for both branches. An untagged view gives null, which matches
        // neither string and so throws for a known layout.
        Object tag = view.getTag();
        if (layoutId == R.layout.fragment_enhance_guard_panel) {
            if ("layout/fragment_enhance_guard_panel_0".equals(tag)) {
                return new AppBarLayoutBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_enhance_guard_panel is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_safe_grade_control) {
            if ("layout/activity_safe_grade_control_0".equals(tag)) {
                return new ScrollableContentBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_safe_grade_control is invalid. Received: " + tag);
        }
        // Layout ids not listed here give null rather than an exception.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/fragment_enhance_guard_panel_0".equals(tag)) {
            return R.layout.fragment_enhance_guard_panel;
        }
        if ("layout/activity_safe_grade_control_0".equals(tag)) {
            return R.layout.activity_safe_grade_control;
        }
        // Any other tag gives 0, which is never a valid resource id.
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
