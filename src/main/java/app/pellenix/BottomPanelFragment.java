/*
 * Panel fragment that lets one caller know when its view is torn down: onDestroyView runs the
 * superclass teardown first, then the listener if one is set.
 */
package app.pellenix;

import com.garberex.appcompat.panel.e_2;

public class BottomPanelFragment extends e_2 {
    private DismissListener dismissListener;

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public interface DismissListener {
        void onDismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != dismissListener) {
            dismissListener.onDismiss();
        }
    }
}
