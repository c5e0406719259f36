/*
 * Turns a layout id and inflated views into the scanning guide's bindings. The page has a single
 * root and is built directly. Its two merge layouts go through the array overload, which checks
 * the first root's tag and hands the whole array to the binding.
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
 * The scanning guide's layouts to their bindings, the part of the app module's mapper
 * (com.oplus.appdetail.DataBinderMapperImpl, still pending with the other screens' bindings) that
 * the scanning guide needs: the page (fragment_enhance_guard), its bottom bar
 * (layout_guide_bottom_view, a merge) and the depth-scan card (layout_enhane_guard_prescan, a merge).
 */
public class GuideScanBinderMapper extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // Single-root page: a matching tag builds the binding, and any other tag throws.
        if (layoutId == R.layout.fragment_enhance_guard) {
            if ("layout/fragment_enhance_guard_0".equals(tag)) {
                return new GuideStubBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_enhance_guard is invalid. Received: " + tag);
        }
        // A merge layout reaching this overload is wrapped as a one-element array, so both entry
        // points share one tag check.
        if (layoutId == R.layout.layout_guide_bottom_view || layoutId == R.layout.layout_enhane_guard_prescan) {
            return getDataBinder(component, new View[]{view}, layoutId);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array gives null before views[0] is read.
        if (views == null || views.length == 0) {
            return null;
        }
        // Only the first root's tag is checked; any further roots reach the binding unchecked.
        Object tag = views[0].getTag();
        if (layoutId == R.layout.layout_guide_bottom_view) {
            if ("layout/layout_guide_bottom_view_0".equals(tag)) {
                return new TripleButtonBindingImpl(component, views);
            }
            throw new IllegalArgumentException("The tag for layout_guide_bottom_view is invalid. Received: " + tag);
        }
        // Example: a one-view array whose view is tagged "layout/layout_enhane_guard_prescan_0"
        // gives an AppCardBindingImpl; any other tag throws.
        if (layoutId == R.layout.layout_enhane_guard_prescan) {
            if ("layout/layout_enhane_guard_prescan_0".equals(tag)) {
                return new AppCardBindingImpl(component, views);
            }
            throw new IllegalArgumentException("The tag for layout_enhane_guard_prescan is invalid. Received: " + tag);
        }
        // Other layout ids give null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/fragment_enhance_guard_0".equals(tag)) {
            return R.layout.fragment_enhance_guard;
        }
        if ("layout/layout_guide_bottom_view_0".equals(tag)) {
            return R.layout.layout_guide_bottom_view;
        }
        if ("layout/layout_enhane_guard_prescan_0".equals(tag)) {
            return R.layout.layout_enhane_guard_prescan;
        }
        // Unknown tags give 0.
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
