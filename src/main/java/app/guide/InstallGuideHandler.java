/*
 * Shows the install guide variant: it always builds a three-button bar, binds the header, attaches
 * the listener and adds the bar. It then replaces the second button's text with a fixed string
 * resource and asks the bar to fit its text sizes.
 */
package app.guide;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.heytap.cdo.security.domain.pellenix.GuideResult;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;
import com.oplus.appdetail.model.guide.ui.views.BaseGuideView;
import com.oplus.appdetail.model.guide.ui.views.BottomGuideThreeButtonView;

public class InstallGuideHandler extends GuideHandler {

    public InstallGuideHandler(@NonNull Fragment fragment, @NonNull BaseGuideView guideView, @NonNull GuideResult guideResult, @NonNull ExtJumpParam jumpParam) {
        super(fragment, guideView, guideResult, jumpParam);
    }

    @Override
    public void showGuideContent( BottomGuideThreeButtonView.ButtonClickListener listener) {
        guideView.bottomButtons = new BottomGuideThreeButtonView(guideView.getContext());
        reportGuideShow();
        guideView.bottomButtons.setButtonListener(listener);
        guideView.contentContainer.addView(guideView.bottomButtons);
        // The text is set after the bar is added, and adjustTextSizeAfterLayout follows it, so the
        // sizing works on the final text.
        guideView.bottomButtons.secondButton.setText(resources.getString(2131886113));
        guideView.bottomButtons.adjustTextSizeAfterLayout();
    }
}
