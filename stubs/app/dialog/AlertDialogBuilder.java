// Stand-in for the maker's UI library alert-dialog builder (COUIAlertDialogBuilder), which the code
// imports under several invented names (dialog., alert., d2., dialogs., app.dialog.AlertDialogBuilder).
// An AppCompat AlertDialog.Builder; the setters return this type so calls can be chained, and the
// vendor animation level is kept as plain state (AppCompat dialogs have one animation).
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.uiutil.AnimLevel;

public class AlertDialogBuilder extends AlertDialog.Builder {
    private boolean animEnabled;
    private AnimLevel animLevel;

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    private int windowType;

    /**
     * A context for a dialog shown outside an activity: the context with the dialog theme laid
     * over it (the vendor's force-platform theme, when given, is the fallback for a 0 theme).
     */
    public static Context createDialogContext(Context context, int themeResId, int forcePlatformThemeResId) {
        int theme = themeResId != 0 ? themeResId : forcePlatformThemeResId;
        return theme == 0 ? context : new android.view.ContextThemeWrapper(context, theme);
    }

    /** window type of the dialog made by create()/show() (e.g. TYPE_APPLICATION_OVERLAY); 0 = default */
    public AlertDialogBuilder setWindowType(int windowType) {
        this.windowType = windowType;
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        if (windowType != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setType(windowType);
        }
        return dialog;
    }

    public AlertDialogBuilder setAnimLevel(boolean enabled, AnimLevel level) {
        this.animEnabled = enabled;
        this.animLevel = level;
        return this;
    }

    public AnimLevel getAnimLevel() {
        return animEnabled ? animLevel : null;
    }

    public AlertDialogBuilder setTitleRes(int titleId) {
        return setTitle(titleId);
    }

    public AlertDialogBuilder setMessageRes(int messageId) {
        return setMessage(messageId);
    }

    @Override
    public AlertDialogBuilder setTitle(int titleId) {
        super.setTitle(titleId);
        return this;
    }

    @Override
    public AlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public AlertDialogBuilder setMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    @Override
    public AlertDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    /**
     * The maker's builder also takes whether the button is drawn emphasised; the plain dialog
     * draws every button alike.
     */
    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener, boolean emphasized) {
        return setPositiveButton(text, listener);
    }

    @Override
    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setView(View view) {
        super.setView(view);
        return this;
    }

    @Override
    public AlertDialogBuilder setView(int layoutResId) {
        super.setView(layoutResId);
        return this;
    }

    @Override
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        super.setOnKeyListener(onKeyListener);
        return this;
    }

    @Override
    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
        return this;
    }

    @Override
    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        super.setOnCancelListener(onCancelListener);
        return this;
    }

    @Override
    public AlertDialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        super.setAdapter(adapter, listener);
        return this;
    }

    /** The choice-list form of the maker's builder: rows from the adapter, none pre-checked. */
    public AlertDialogBuilder setSingleChoiceItems(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        super.setSingleChoiceItems(adapter, -1, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        super.setItems(items, listener);
        return this;
    }
}
