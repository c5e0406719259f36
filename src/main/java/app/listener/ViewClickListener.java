/*
 * Forwards a click on a bound view to its binding, together with the id given when the listener
 * was made, so one callback method can tell all of a binding's views apart. The listener holds no
 * other state, so each clickable view gets its own instance with its own id.
 */
package app.listener;

import android.view.View;

/**
 * Click listener of the data bindings: a click on a bound view calls back the binding with the id
 * the binding gave the view, so one binding method routes all its clickable views.
 */
public final class ViewClickListener implements View.OnClickListener {

    /**
     * The binding that receives the clicks.
     */
    public interface ViewClickCallback {
        void _internalCallbackOnClick(int sourceId, View view);
    }

    private final ViewClickCallback callback;
    private final int sourceId;

    public ViewClickListener(ViewClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback._internalCallbackOnClick(sourceId, view);
    }
}
