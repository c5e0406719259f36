// Stand-in for the maker's UI library tip popup (COUIToolTips, imported as tips.TipPopup): a
// PopupWindow with a text, shown under its anchor view.
package tips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class TipPopup {
    private final PopupWindow popupWindow;
    private final TextView contentView;

    /** style: the library's tip style (kept, one look here) */
    public TipPopup(Context context, int style) {
        contentView = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        contentView.setTextColor(Color.WHITE);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xE6333333));
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    public CharSequence getContent() {
        return contentView.getText();
    }

    public void setDismissOnTouchOutside(boolean dismiss) {
        popupWindow.setOutsideTouchable(dismiss);
        popupWindow.setFocusable(dismiss);
    }

    public void show(View anchor) {
        // Always drops below the anchor with no arrow; the library's tip picks above or below by
        // the free room and points an arrow at it.
        popupWindow.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
