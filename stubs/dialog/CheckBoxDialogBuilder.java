// Stand-in for the maker's UI library check-box dialog: title, message, an optional check box and two
// COUIButtons (positive / negative) in the dialog's own content, handed out by getButton() so that
// callers can replace their click handling. Without setAutoDismiss(false) a button press dismisses
// the dialog. create() shows the dialog, as the library's builders do.
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.button.COUIButton;

public class CheckBoxDialogBuilder {

    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private CharSequence checkBoxText;
    private boolean checkBoxVisible;
    private boolean checked;
    private boolean autoDismiss = true;
    private boolean cancelable = true;
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public CheckBoxDialogBuilder(Context context) {
        this.context = context;
    }

    public CheckBoxDialogBuilder setTitle(int titleId) { return setTitle(context.getText(titleId)); }
    public CheckBoxDialogBuilder setTitle(CharSequence title) { this.title = title; return this; }
    public CheckBoxDialogBuilder setMessage(int messageId) { return setMessage(context.getText(messageId)); }
    public CheckBoxDialogBuilder setMessage(CharSequence message) { this.message = message; return this; }
    public CheckBoxDialogBuilder setPositiveText(int textId) { positiveText = context.getText(textId); return this; }
    public CheckBoxDialogBuilder setNegativeText(int textId) { negativeText = context.getText(textId); return this; }
    public CheckBoxDialogBuilder setCheckBoxText(int textId) { checkBoxText = context.getText(textId); return this; }
    public CheckBoxDialogBuilder setCheckBoxVisible(boolean visible) { checkBoxVisible = visible; return this; }
    public CheckBoxDialogBuilder setChecked(boolean checked) { this.checked = checked; return this; }
    public CheckBoxDialogBuilder setAutoDismiss(boolean autoDismiss) { this.autoDismiss = autoDismiss; return this; }
    public CheckBoxDialogBuilder setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }

    public CheckBoxDialogBuilder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
        return this;
    }

    public AlertDialog create() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad / 2, pad, 0);
        if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            content.addView(messageView);
        }
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(checkBoxText);
        checkBox.setChecked(checked);
        checkBox.setVisibility(checkBoxVisible ? View.VISIBLE : View.GONE);
        checkBox.setOnCheckedChangeListener(checkedListener);
        content.addView(checkBox);
        COUIButton positive = new COUIButton(context);
        positive.setText(positiveText);
        COUIButton negative = new COUIButton(context);
        negative.setText(negativeText);
        content.addView(positive, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(negative, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ButtonsDialog dialog = new ButtonsDialog(context, positive, negative);
        dialog.setTitle(title);
        dialog.setView(content);
        dialog.setCancelable(cancelable);
        positive.setOnClickListener(v -> { if (autoDismiss) dialog.dismiss(); });
        negative.setOnClickListener(v -> { if (autoDismiss) dialog.dismiss(); });
        // as the library's builders do, create() also shows the dialog (its callers never call show())
        dialog.show();
        return dialog;
    }

    /** A dialog whose positive/negative buttons are the COUIButtons of its content. */
    static class ButtonsDialog extends AlertDialog {
        private final Button positive;
        private final Button negative;

        ButtonsDialog(Context context, Button positive, Button negative) {
            super(context);
            this.positive = positive;
            this.negative = negative;
        }

        @Override
        public Button getButton(int whichButton) {
            if (whichButton == DialogInterface.BUTTON_POSITIVE) return positive;
            if (whichButton == DialogInterface.BUTTON_NEGATIVE) return negative;
            return super.getButton(whichButton);
        }
    }
}
