/*
 * Builds a three-button bar for the store guide, where both the second button's text and the
 * "guide_page_type" stat value depend on PelleNixHelper checks. A satisfied guide gives page type
 * 8; otherwise type 4 when canJumpWithParam holds, with the text formatted with the store's app
 * title, and type 5 in the remaining case. The listener is attached and the bar added only after
 * the text is chosen, and the text sizes are fitted last.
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

public class MarketGuideHandler extends GuideHandler {

    public MarketGuideHandler(@NonNull Fragment fragment, @NonNull BaseGuideView guideView,
                              @NonNull GuideResult guideResult, @NonNull ExtJumpParam jumpParam) {
        super(fragment, guideView, guideResult, jumpParam);
    }

    @Override
    public void showGuideContent(BottomGuideThreeButtonView.ButtonClickListener listener) {
        guideView.bottomButtons = new BottomGuideThreeButtonView(guideView.getContext());
        reportGuideShow();

        // The stat map is fetched by the jump tag and changed directly; Map.replace only
        // overwrites an existing guide_page_type entry and adds nothing when the key is absent.
        Map<String, String> commonStatMap = CdoStatManager.getCommonStatMapByTag(jumpParam.getExtJumpTag());
        // Same satisfied check as the base class's jumpToMarket, which then launches the app, so
        // the recorded page type 8 matches that action.
        if (PelleNixHelper.isGuideSatisfied(guideView.getContext(), guideContent, guideConfig)) {
            guideView.bottomButtons.secondButton.setText(resources.getString(2131886588));
            commonStatMap.replace("guide_page_type", String.valueOf(8));
        } else {
            if (PelleNixHelper.canJumpWithParam(guideView.getContext(), guideContent, jumpParam)) {
                // The format argument is the app title that PelleNixHelper returns for this
                // context.
                guideView.bottomButtons.secondButton.setText(guideView.getContext().getString(2131886474, PelleNixHelper.getAppTitle(guideView.getContext())));
                commonStatMap.replace("guide_page_type", String.valueOf(4));
            } else {
                guideView.bottomButtons.secondButton.setText(resources.getString(2131886115));
                commonStatMap.replace("guide_page_type", String.valueOf(5));
            }
        }
        guideView.bottomButtons.setButtonListener(listener);
        guideView.contentContainer.addView(guideView.bottomButtons);
        // Runs after addView so the sizing sees the bar attached and holding its final text.
        guideView.bottomButtons.adjustTextSizeAfterLayout();
    }
}
