/*
 * Maps the app header row's layout to its binding. Both lookups lead into the array overload,
 * which checks the first root's tag.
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
 * The app header row (layout_header_app_info_view, merged into HeaderAppInfoView on the guide,
 * result, cancelled and uninstall pages) to its binding, the part of the app module's mapper
 * (com.oplus.appdetail.DataBinderMapperImpl, still pending with the other screens' bindings) that
 * the header needs. The layout is a merge: one added root is bound as a one-element array.
 */
public class HeaderBinderMapper extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.layout_header_app_info_view) {
            // The single-view call wraps its view as a one-element array, so a header bound either
            // way passes the same check.
            return getDataBinder(component, new View[]{view}, layoutId);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array, or any other layout id, gives null before any tag is read.
        if (views == null || views.length == 0 || layoutId != R.layout.layout_header_app_info_view) {
            return null;
        }
        Object tag = views[0].getTag();
        // Example: one root tagged "layout/layout_header_app_info_view_0" gives an
        // IconTextRowBindingImpl; any other tag, null included, throws.
        if ("layout/layout_header_app_info_view_0".equals(tag)) {
            return new IconTextRowBindingImpl(component, views);
        }
        throw new IllegalArgumentException("The tag for layout_header_app_info_view is invalid. Received: " + tag);
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/layout_header_app_info_view_0".equals(tag)) {
            return R.layout.layout_header_app_info_view;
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
        // Pulls in no other mapper.
        return Collections.emptyList();
    }
}
