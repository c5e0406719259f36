/*
 * Turns a layout id and an inflated root into the binding for the result page, the cancelled page
 * and the three layouts they include, checking the root's layout tag before building. The included
 * layouts are listed as well because their bindings are looked up through the mapper in the same
 * way as the pages' own bindings.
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
 * The install result and install-cancelled pages' layouts (and the ones they include) to their bindings, the part of the
 * app module's mapper (com.oplus.appdetail.DataBinderMapperImpl, still pending with the other
 * screens' bindings) that this page needs. The layout tags are the ones that mapper checks.
 */
public class FinishBinderMapper extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // Same pattern for each layout: a matching tag builds a new binding, while the right
        // layout with any other tag throws IllegalArgumentException naming the tag received.
        if (layoutId == R.layout.fragment_install_finish_new) {
            if ("layout/fragment_install_finish_new_0".equals(tag)) {
                return new InstallResultContentBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_install_finish_new is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.activity_cancel_install) {
            if ("layout/activity_cancel_install_0".equals(tag)) {
                return new CancelInstallBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_cancel_install is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.layout_bottom_three_button) {
            if ("layout/layout_bottom_three_button_0".equals(tag)) {
                return new BottomThreeButtonBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for layout_bottom_three_button is invalid. Received: " + tag);
        }
        // Example: a layout_no_recommend_new root tagged "layout/layout_no_recommend_new_0" gives
        // a ProcessFailureBinding; tagged null it throws with "Received: null".
        if (layoutId == R.layout.layout_no_recommend_new) {
            if ("layout/layout_no_recommend_new_0".equals(tag)) {
                return new ProcessFailureBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for layout_no_recommend_new is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.layout_recommend_card) {
            if ("layout/layout_recommend_card_0".equals(tag)) {
                return new RecommendCardBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for layout_recommend_card is invalid. Received: " + tag);
        }
        // Other layout ids give null.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Always null: no layout here is bound from several roots.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Reverse of getDataBinder: each known tag gives its layout id and anything else gives 0;
        // the order of checks does not matter because the tags all differ.
        if ("layout/activity_cancel_install_0".equals(tag)) {
            return R.layout.activity_cancel_install;
        }
        if ("layout/fragment_install_finish_new_0".equals(tag)) {
            return R.layout.fragment_install_finish_new;
        }
        if ("layout/layout_bottom_three_button_0".equals(tag)) {
            return R.layout.layout_bottom_three_button;
        }
        if ("layout/layout_no_recommend_new_0".equals(tag)) {
            return R.layout.layout_no_recommend_new;
        }
        if ("layout/layout_recommend_card_0".equals(tag)) {
            return R.layout.layout_recommend_card;
        }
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
