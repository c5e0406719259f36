/*
 * Puts a fresh three-button bottom bar into the guide view for one guide result. showGuideContent
 * creates the bar, reports that the guide was shown, attaches the click listener, and adds the bar
 * to the content container. Text sizing is requested last.
 */
package guide;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.heytap.cdo.security.domain.pellenix.GuideResult;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;
import com.oplus.appdetail.model.guide.ui.views.BaseGuideView;
import com.oplus.appdetail.model.guide.ui.views.BottomGuideThreeButtonView;

import app.guide.GuideHandler;

/**
 * Guide page type 5 (scan guide): the three-button bar with the labels its layout gives
 * (continue, market, close), sized after layout like the other three-button pages.
 */
public class ScanGuideHandler extends GuideHandler {

    public ScanGuideHandler(@NonNull Fragment fragment, @NonNull BaseGuideView guideView,
                            @NonNull GuideResult guideResult, @NonNull ExtJumpParam jumpParam) {
        super(fragment, guideView, guideResult, jumpParam);
    }

    @Override
    public void showGuideContent(BottomGuideThreeButtonView.ButtonClickListener listener) {
        guideView.bottomButtons = new BottomGuideThreeButtonView(guideView.getContext());
        reportGuideShow();
        guideView.bottomButtons.setButtonListener(listener);
        guideView.contentContainer.addView(guideView.bottomButtons);
        // This comes after addView so that sizing can run once the bar has been laid out in the
        // container.
        guideView.bottomButtons.adjustTextSizeAfterLayout();
    }
}
