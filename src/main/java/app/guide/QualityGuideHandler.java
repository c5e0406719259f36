/*
 * Builds the bottom bar for the quality guide from the safeguard switch and the server's guide
 * mode. With the switch on, mode "1" gives a three-button bar with its own button texts and any
 * other mode a two-button bar; with the switch off, a three-button bar whose second button gets a
 * fixed string. Before the bar is attached, the content's quality tag list is overwritten with the
 * tags "1", "2" and "3", so whatever tags arrived with the result are dropped.
 */
package app.guide;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.heytap.cdo.security.domain.pellenix.GuideContent;
import com.heytap.cdo.security.domain.pellenix.GuideResult;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;
import com.oplus.appdetail.model.guide.ui.views.BaseGuideView;
import com.oplus.appdetail.model.guide.ui.views.BottomGuideThreeButtonView;
import com.oplus.appdetail.model.guide.ui.views.TwoButtonGuideView;

import app.safeguard.SafeguardSwitchManager;

import java.util.ArrayList;
import java.util.List;

public class QualityGuideHandler extends GuideHandler {

    private String guideMode;

    public QualityGuideHandler(@NonNull Fragment fragment, @NonNull BaseGuideView guideView, @NonNull GuideResult guideResult, @NonNull ExtJumpParam jumpParam) {
        super(fragment, guideView, guideResult, jumpParam);
    }

    @Override
    public void showGuideContent(BottomGuideThreeButtonView.ButtonClickListener listener) {

        // Requires the result to carry a guide config; the mode is read from it without a null
        // check.
        guideMode = guideResult.getGuideConfig().getGuideMode();
        if (SafeguardSwitchManager.isSafeguardOn()) {// 安全服务开关打开
            if (!TextUtils.isEmpty(guideMode) && "1".equals(guideMode)) {
                guideView.bottomButtons = new BottomGuideThreeButtonView(guideView.getContext());
                guideView.bottomButtons.setButtonTexts();
            } else {
                guideView.bottomButtons = new TwoButtonGuideView(guideView.getContext());
            }
        } else {
            // Switch off ignores the guide mode entirely.
            guideView.bottomButtons = new BottomGuideThreeButtonView(guideView.getContext());
            guideView.bottomButtons.secondButton.setText(resources.getString(2131886120));
        }
        reportGuideShow();
        GuideContent guideContent = this.guideContent;
        // With no content there are no tags to rewrite, and the bar is still attached.
        if (guideContent != null) {
            // An existing list is reused and cleared, so server tags are lost; a null list is
            // replaced by a new one, and setting it back ensures the content holds exactly the
            // three tags.
            List<String> qualityList = guideContent.getQualityTag();
            if(qualityList == null){
                qualityList = new ArrayList<>();
            }
            qualityList.clear();
            qualityList.add("1");
            qualityList.add("2");
            qualityList.add("3");
            guideContent.setQualityTag(qualityList);
        }
        guideView.bottomButtons.setButtonListener(listener);
        guideView.contentContainer.addView(guideView.bottomButtons);
        guideView.bottomButtons.adjustTextSizeAfterLayout();
    }
}
