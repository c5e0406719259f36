// Stand-in for the maker's UI library loading dialog: a spinner with a text, built over an AppCompat
// AlertDialog.
package dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class LoadingDialogBuilder {

    private final Context context;
    private final CharSequence text;
    private boolean cancelable = true;

    public LoadingDialogBuilder(Context context, CharSequence text) {
        this.context = context;
        this.text = text;
    }

    public LoadingDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Creates the dialog (not shown yet). */
    public AlertDialog create() {
        LinearLayout content = new LinearLayout(context);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        content.addView(textView);
        return new AlertDialog.Builder(context).setView(content).setCancelable(cancelable).create();
    }

    /** Creates and shows the dialog. */
    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
