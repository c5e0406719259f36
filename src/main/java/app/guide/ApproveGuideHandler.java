/*
 * Builds the bottom button bar for an approve-type guide page and wires it into the guide view. A
 * three-button bar is used only when the server's guide mode is "1", ApproveInstallManager does
 * not report the package as an approve app, and the channel package has no white-list status;
 * every other case gets a two-button bar. After the bar is chosen, the header is bound to the jump
 * info, the caller's listener is attached and the bar is added to the content container.
 */
package app.guide;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.heytap.cdo.security.domain.pellenix.GuideResult;
import com.oplus.appdetail.model.approveinstall.ApproveInstallManager;
import com.oplus.appdetail.model.entrance.ChannelWhiteListHelper;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;
import com.oplus.appdetail.model.guide.ui.views.BaseGuideView;
import com.oplus.appdetail.model.guide.ui.views.BottomGuideThreeButtonView;
import com.oplus.appdetail.model.guide.ui.views.TwoButtonGuideView;

public class ApproveGuideHandler extends GuideHandler {

    private String guideMode;

    public ApproveGuideHandler(@NonNull Fragment fragment, @NonNull BaseGuideView guideView, @NonNull GuideResult guideResult, @NonNull ExtJumpParam jumpParam) {
        super(fragment, guideView, guideResult, jumpParam);
    }

    @Override
    public void showGuideContent(BottomGuideThreeButtonView.ButtonClickListener listener) {
        // Requires the result to carry a guide config, since the mode is read from it with no null
        // check.
        guideMode = guideResult.getGuideConfig().getGuideMode();
        if (!TextUtils.isEmpty(guideMode) && "1".equals(guideMode) && !ApproveInstallManager.isApproveApp(jumpParam.getPkg()) && !ChannelWhiteListHelper.getChannelStatus(jumpParam.getChannelPkg())) {
            // setButtonTexts is called only for the three-button variant; the two-button bar keeps
            // its own texts.
            guideView.bottomButtons = new BottomGuideThreeButtonView(guideView.getContext());
            guideView.bottomButtons.setButtonTexts();
        } else {
            guideView.bottomButtons = new TwoButtonGuideView(guideView.getContext());
        }
        // Runs only after bottomButtons is assigned, so both branches bind the header in the same
        // order.
        reportGuideShow();
        guideView.bottomButtons.setButtonListener(listener);
        guideView.contentContainer.addView(guideView.bottomButtons);
    }

}
