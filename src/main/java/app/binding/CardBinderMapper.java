/*
 * Turns a layout id and an inflated root into the binding for three card layouts, checking the
 * root's layout tag first; getLayoutId maps a tag back to its layout id. None of these layouts is
 * a merge or binds variables.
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
 * The recommendation cards' layouts (card.AppListCard, BannerCard, AppRatingCard, put on the
 * result pages by CardInflater) to their bindings, the part of the app module's mapper
 * (com.oplus.appdetail.DataBinderMapperImpl, still pending) that the cards need.
 */
public class CardBinderMapper extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // Each layout follows one pattern: a matching tag gives a new binding, and the right
        // layout with any other tag throws. Example: app_rating_card tagged
        // "layout/app_rating_card_0" gives an AppRatingCardBinding; with a null tag it throws with
        // "Received: null".
        if (layoutId == R.layout.finish_base) {
            if ("layout/finish_base_0".equals(tag)) {
                return new FinishActionsBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for finish_base is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.finish_detail_bottom_placeholder) {
            if ("layout/finish_detail_bottom_placeholder_0".equals(tag)) {
                return new FinishPageBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for finish_detail_bottom_placeholder is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.app_rating_card) {
            if ("layout/app_rating_card_0".equals(tag)) {
                return new AppRatingCardBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for app_rating_card is invalid. Received: " + tag);
        }
        // Layout ids not listed here give null rather than an exception.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Always null: this mapper binds no layout from several roots.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/finish_base_0".equals(tag)) {
            return R.layout.finish_base;
        }
        if ("layout/finish_detail_bottom_placeholder_0".equals(tag)) {
            return R.layout.finish_detail_bottom_placeholder;
        }
        if ("layout/app_rating_card_0".equals(tag)) {
            return R.layout.app_rating_card;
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
