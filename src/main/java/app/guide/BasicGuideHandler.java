/*
 * Shows the plain guide variant: it always builds a two-button bar, binds the jump info to the
 * header, attaches the caller's listener and adds the bar to the content container, with no
 * server-driven choice of layout or text.
 */
package app.guide;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.heytap.cdo.security.domain.pellenix.GuideResult;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;
import com.oplus.appdetail.model.guide.ui.views.BaseGuideView;
import com.oplus.appdetail.model.guide.ui.views.BottomGuideThreeButtonView;
import com.oplus.appdetail.model.guide.ui.views.TwoButtonGuideView;

public class BasicGuideHandler extends GuideHandler {

    public BasicGuideHandler(@NonNull Fragment fragment, @NonNull BaseGuideView guideView,
                             @NonNull GuideResult guideResult, @NonNull ExtJumpParam jumpParam) {
        super(fragment, guideView, guideResult, jumpParam);
    }

    @Override
    public void showGuideContent(BottomGuideThreeButtonView.ButtonClickListener listener) {
        // Replaces any bar already stored on the view, so calling this twice leaves only the
        // newest bar referenced.
        guideView.bottomButtons = new TwoButtonGuideView(guideView.getContext());
        reportGuideShow();
        guideView.bottomButtons.setButtonListener(listener);
        guideView.contentContainer.addView(guideView.bottomButtons);
    }
}
