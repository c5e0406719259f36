/*
 * Turns a layout id and an inflated root into the binding for the call intercept, grant and
 * parsing screens, checking the root's layout tag before building. getLayoutId turns a tag back
 * into its layout id. None of these layouts is a merge, so the array overload always gives null.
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
 * The install entry's layouts (call intercept, grant, parsing) to their bindings, the part of
 * the app module's mapper (com.oplus.appdetail.DataBinderMapperImpl, still pending with the other
 * screens' bindings) that these screens need. The layout tags are the ones that mapper checks.
 */
public class InstallEntryBinderMapper extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // Each layout is matched by id first; a matching tag then builds its binding, and any
        // other tag throws IllegalArgumentException naming what was received.
        if (layoutId == R.layout.activity_call_intercept) {
            if ("layout/activity_call_intercept_0".equals(tag)) {
                return new ActivityCallInterceptBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_call_intercept is invalid. Received: " + tag);
        }
        // Example: activity_install_grant tagged "layout/activity_install_grant_0" gives a
        // ButtonPanelBindingImpl; a root whose tag is null throws with "Received: null".
        if (layoutId == R.layout.activity_install_grant) {
            if ("layout/activity_install_grant_0".equals(tag)) {
                return new ButtonPanelBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_install_grant is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_package_parsing) {
            if ("layout/activity_package_parsing_0".equals(tag)) {
                return new AnimatedPanelBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_package_parsing is invalid. Received: " + tag);
        }
        // Other layout ids give null.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_call_intercept_0".equals(tag)) {
            return R.layout.activity_call_intercept;
        }
        if ("layout/activity_install_grant_0".equals(tag)) {
            return R.layout.activity_install_grant;
        }
        if ("layout/activity_package_parsing_0".equals(tag)) {
            return R.layout.activity_package_parsing;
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
