/*
 * Turns a layout id and an inflated root into the binding for either minors guide page, checking
 * the root's layout tag first; getLayoutId turns a tag back into its layout id.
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
 * The minors guide pages' layouts to their bindings, the part of the app module's mapper
 * (com.oplus.appdetail.DataBinderMapperImpl, still pending with the other screens' bindings) that
 * these pages need: fragment_basic_minors (BasicMinorsFragment) and fragment_enhance_minors
 * (EnhanceMinorsFragment). The layout tags are the ones that mapper checks.
 */
public class GuideMinorsBinderMapper extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // A matching tag builds the binding, and the same layout with any other tag throws.
        // Example: fragment_enhance_minors tagged "layout/fragment_enhance_minors_0" gives a
        // GuideContentBinding.
        if (layoutId == R.layout.fragment_basic_minors) {
            if ("layout/fragment_basic_minors_0".equals(tag)) {
                return new GuideActivityBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_basic_minors is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.fragment_enhance_minors) {
            if ("layout/fragment_enhance_minors_0".equals(tag)) {
                return new GuideContentBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_enhance_minors is invalid. Received: " + tag);
        }
        // Layouts other than these two give null.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Always null: neither page is bound from several roots.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/fragment_basic_minors_0".equals(tag)) {
            return R.layout.fragment_basic_minors;
        }
        if ("layout/fragment_enhance_minors_0".equals(tag)) {
            return R.layout.fragment_enhance_minors;
        }
        // An unknown tag gives 0.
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
