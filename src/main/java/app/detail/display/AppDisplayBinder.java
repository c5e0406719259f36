/*
 * Fills an AppDisplayInfoView from server data. bindDisplayInfo writes a one-decimal rating plus
 * the download, size and category texts, hiding each row whose text is empty; bindTagViews
 * rebuilds the view's children in the order given by a list of integer tags.
 */
package app.detail.display;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.heytap.cdo.common.domain.dto.ResourceDto;
import com.oplus.appdetail.model.finish.view.AppDisplayInfoView;

import java.math.BigDecimal;
import java.util.List;

public class AppDisplayBinder {


    /**
     * 设置 区域数据
     */
    public static void bindDisplayInfo(AppDisplayInfoView animationLoadAppSquareIcon, ResourceDto data) {

        if (animationLoadAppSquareIcon.ratingText != null) {
            // The grade is rounded half-up to one decimal, scaled by ten to an int and divided
            // back, so 4.25 shows as 4.3 and a whole grade of 4 shows as 4.0.
            int iscore5 = BigDecimal.valueOf(data.getGrade()).setScale(1, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(10f)).intValue();
            float score10 = iscore5 / 10.0f;
            animationLoadAppSquareIcon.ratingText.setText(String.valueOf(score10));
        }

        // Each pair is skipped when either its row or its text view is null.
        setTextOrHide(animationLoadAppSquareIcon.inflatedView, animationLoadAppSquareIcon.inflatedPrimaryText, data.getDlDesc());
        setTextOrHide(animationLoadAppSquareIcon.secondaryRow, animationLoadAppSquareIcon.secondaryText, data.getSizeDesc());
        setTextOrHide(animationLoadAppSquareIcon.tertiaryRow, animationLoadAppSquareIcon.tertiaryText, data.getCategoryNameV2());

    }

    /**
     * 配置显示数据
     */
    public static void bindTagViews(AppDisplayInfoView customDisplayInfoView, List<Integer> tagList) {
        // A null or empty list returns before removeAllViews, so children from an earlier bind
        // stay in place.
        if (tagList == null || tagList.size() == 0) {
            return;
        }
        customDisplayInfoView.removeAllViews();
        for (int i = 0; i < tagList.size(); i++) {
            View view = null;
            // Tags 1 to 4 pick getInflatedView, getSecondaryRowView, getTertiaryRowView and
            // getRatingRowView, each given the list position; any other value adds nothing but
            // still uses up a position.
            switch (tagList.get(i)) {
                case 1:
                    view = customDisplayInfoView.getInflatedView(i);
                    break;
                case 2:
                    view = customDisplayInfoView.getSecondaryRowView(i);
                    break;
                case 3:
                    view = customDisplayInfoView.getTertiaryRowView(i);
                    break;
                case 4:
                    view = customDisplayInfoView.getRatingRowView(i);
                    break;
                default:
                    break;
            }
            if (view != null) {
                // Views are appended in list order.
                customDisplayInfoView.addView(view);
            }
        }
    }

    private static void setTextOrHide(View viewToHide, TextView textView, String text) {
        if (viewToHide == null || textView == null) {
            return;
        }

        // Non-empty text only sets the text and leaves visibility alone, so a row hidden by an
        // earlier call stays hidden.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            viewToHide.setVisibility(View.GONE);
        }
    }


}
