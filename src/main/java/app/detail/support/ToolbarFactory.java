/*
 * Creates a new toolbar from the fragment's context with the back icon and the guide menu set. It
 * is not added to any view, and no click listeners are set here.
 */
package app.detail.support;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.R;

/**
 * Builds the toolbar of the plain guide page in code: a back navigation icon and the
 * "safety protection" menu item (R.id.safety_protection) that opens the settings.
 */
public final class ToolbarFactory {

    private ToolbarFactory() {
    }

    public static COUIToolbar createToolbar(Fragment fragment) {
        // requireContext throws IllegalStateException when the fragment isn't attached.
        Context context = fragment.requireContext();
        COUIToolbar toolbar = new COUIToolbar(context);
        toolbar.setNavigationIcon(R.drawable.ic_theme_back_normal);
        toolbar.inflateMenu(R.menu.guide_toolbar_menu);
        return toolbar;
    }
}
