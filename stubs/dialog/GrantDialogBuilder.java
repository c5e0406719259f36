// Stand-in for the maker's UI library grant dialog: title, message, an optional "remember"
// check box and two buttons; the positive listener gets the button pressed
// (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE) and the check box state.
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import app.dialog.AlertDialogBuilder;

public class GrantDialogBuilder extends AlertDialogBuilder {

    public interface OnPositiveListener {
        void onClick(int resultCode, boolean checked);
    }

    private final Context context;
    private int positiveTextId;
    private int negativeTextId;
    private boolean showCheckBox = true;
    private boolean checkedByDefault;
    private OnPositiveListener listener;

    public GrantDialogBuilder(Context context) {
        super(context);
        this.context = context;
    }

    public GrantDialogBuilder setPositiveButtonText(int textId) {
        positiveTextId = textId;
        return this;
    }

    public GrantDialogBuilder setNegativeButtonText(int textId) {
        negativeTextId = textId;
        return this;
    }

    public GrantDialogBuilder setOnPositiveListener(OnPositiveListener listener) {
        this.listener = listener;
        return this;
    }

    public GrantDialogBuilder setShowCheckBox(boolean show) {
        showCheckBox = show;
        return this;
    }

    public GrantDialogBuilder setCheckedByDefault(boolean checked) {
        checkedByDefault = checked;
        return this;
    }

    @Override
    public AlertDialog show() {
        final CheckBox checkBox = new CheckBox(context);
        checkBox.setChecked(checkedByDefault);
        if (showCheckBox) {
            checkBox.setText(android.R.string.untitled);
            setView(checkBox);
        }
        DialogInterface.OnClickListener click = (dialog, which) -> {
            if (listener != null) {
                listener.onClick(which, showCheckBox ? checkBox.isChecked() : checkedByDefault);
            }
        };
        if (positiveTextId != 0) {
            setPositiveButton(positiveTextId, click);
        }
        if (negativeTextId != 0) {
            setNegativeButton(negativeTextId, click);
        }
        return super.show();
    }
}
