/*
 * Shows the light guide variant: it always builds a two-button bar, binds the jump info to the
 * header, attaches the caller's listener and adds the bar to the content container, with no text
 * or stat changes.
 */
package app.guide;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.heytap.cdo.security.domain.pellenix.GuideResult;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;
import com.oplus.appdetail.model.guide.ui.views.BaseGuideView;
import com.oplus.appdetail.model.guide.ui.views.BottomGuideThreeButtonView;
import com.oplus.appdetail.model.guide.ui.views.TwoButtonGuideView;

public class LightGuideHandler extends GuideHandler {

    public LightGuideHandler(@NonNull Fragment fragment, @NonNull BaseGuideView guideView, @NonNull GuideResult guideResult, @NonNull ExtJumpParam jumpParam) {
        super(fragment, guideView, guideResult, jumpParam);
    }

    @Override
    public void showGuideContent(BottomGuideThreeButtonView.ButtonClickListener listener) {
        // Replaces any bar stored earlier, so the animation methods act on this new bar.
        guideView.bottomButtons = new TwoButtonGuideView(guideView.getContext());
        reportGuideShow();
        guideView.bottomButtons.setButtonListener(listener);

        guideView.contentContainer.addView(guideView.bottomButtons);
    }
}
