/*
 * Builds a three-button bar whose second-button text is chosen from the config's numeric page
 * type, and copies that type into the "guide_page_type" stat value. Page types 102, 104, 105 and
 * 107 get a string formatted with the app title, 103 and 106 get a second fixed string, and any
 * other value a default string. The bar is then wired, added and its text sizes fitted, as in the
 * other three-button handlers.
 */
package app.guide;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.heytap.cdo.security.domain.pellenix.GuideResult;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;
import com.oplus.appdetail.model.guide.ui.views.BaseGuideView;
import com.oplus.appdetail.model.guide.ui.views.BottomGuideThreeButtonView;

import app.detail.util.PelleNixHelper;
import app.stat.CdoStatManager;

import java.util.Map;

public class PageTypeGuideHandler extends GuideHandler {

    public PageTypeGuideHandler(@NonNull Fragment fragment,
                                @NonNull BaseGuideView guideView,
                                @NonNull GuideResult guideResult,
                                @NonNull ExtJumpParam jumpParam) {
        super(fragment,
                guideView,
                guideResult, jumpParam);
    }

    @Override
    public void showGuideContent(BottomGuideThreeButtonView.ButtonClickListener listener) {
        guideView.bottomButtons = new BottomGuideThreeButtonView(guideView.getContext());
        reportGuideShow();
        Map<String, String> commonStatMap = CdoStatManager.getCommonStatMapByTag(jumpParam.getExtJumpTag());
        // Requires the result to carry a guide config, since it is read here without a null check.
        int guidePageType = guideResult.getGuideConfig().getGuidePageType();
        // The raw type becomes the stat value, e.g. page type 103 gives "103"; replace leaves the
        // map unchanged if guide_page_type is missing.
        commonStatMap.replace("guide_page_type", String.valueOf(guidePageType));
        // Example: type 104 takes the first group and 106 the second, while 101 or 0 fall to the
        // default.
        switch (guidePageType) {
            case 102:
            case 104:
            case 105:
            case 107:
                guideView.bottomButtons.secondButton.setText(guideView.getContext().getString(2131886474, PelleNixHelper.getAppTitle(guideView.getContext())));
                break;
            case 103:
            case 106:
                guideView.bottomButtons.secondButton.setText(resources.getString(2131886120));
                break;
            default:
                // Passes the resource id to setText directly rather than a resolved string.
                guideView.bottomButtons.secondButton.setText(2131886594);
                break;
        }
        guideView.bottomButtons.setButtonListener(listener);
        guideView.contentContainer.addView(guideView.bottomButtons);
        guideView.bottomButtons.adjustTextSizeAfterLayout();
    }

    @Override
    public void setGuideShown(boolean insert) {
        super.setGuideShown(insert);
    }

}
