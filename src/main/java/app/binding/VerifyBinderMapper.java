/*
 * Resolves the picture verification layout to its binding class, and its root tag back to the
 * layout id. A root view carrying any other tag throws instead of being bound to the wrong class.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.appdetail.R;

import java.util.Collections;
import java.util.List;

import databinding.ActivityPictureVerifyBinding;

/**
 * The identity verification layouts (the picture puzzle page) to their bindings: the part of the
 * app module's mapper (com.oplus.appdetail.DataBinderMapperImpl, still pending) that this page
 * needs, with the layout tag that mapper checks.
 */
public class VerifyBinderMapper extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_picture_verify) {
            // Here the tag is read only after the layout id has matched.
            Object tag = view.getTag();
            if ("layout/activity_picture_verify_0".equals(tag)) {
                return new ActivityPictureVerifyBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_picture_verify is invalid. Received: " + tag);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Any tag other than this layout's gives 0, which is never a valid resource id.
        return "layout/activity_picture_verify_0".equals(tag) ? R.layout.activity_picture_verify : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // No further mappers are pulled in through this one.
        return Collections.emptyList();
    }
}
