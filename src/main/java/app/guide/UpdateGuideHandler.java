/*
 * Shows the update guide variant: it always builds a three-button bar, binds the header, attaches
 * the listener and adds the bar, then sets the second button to a fixed string resource and fits
 * the text sizes.
 */
package app.guide;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.heytap.cdo.security.domain.pellenix.GuideResult;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;
import com.oplus.appdetail.model.guide.ui.views.BaseGuideView;
import com.oplus.appdetail.model.guide.ui.views.BottomGuideThreeButtonView;

public class UpdateGuideHandler extends GuideHandler {

    public UpdateGuideHandler(@NonNull Fragment fragment, @NonNull BaseGuideView guideView, @NonNull GuideResult guideResult, @NonNull ExtJumpParam jumpParam) {
        super(fragment, guideView, guideResult, jumpParam);
    }

    @Override
    public void showGuideContent(BottomGuideThreeButtonView.ButtonClickListener listener) {

        guideView.bottomButtons  = new BottomGuideThreeButtonView(guideView.getContext());
        reportGuideShow();
        guideView.bottomButtons.setButtonListener(listener);

        guideView.contentContainer.addView(guideView.bottomButtons);

        String btnStr = resources.getString(2131886594);
        // Text is set after the bar is attached, and the size fitting below runs only after it.
        guideView.bottomButtons.secondButton.setText(btnStr);
        guideView.bottomButtons.adjustTextSizeAfterLayout();
    }
}
