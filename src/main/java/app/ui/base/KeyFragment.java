/*
 * Abstract base that leaves back handling and relayout to each subclass and keeps no page key of
 * its own, asking the PageStatManager singleton for it whenever getKey2 is called.
 */
package app.ui.base;

import androidx.fragment.app.Fragment;

import com.oplus.appdetail.base.activity.BackPressInterceptor;

import app.stat.page.PageStatManager;

/**
 * Base of the pages shown as a fragment in their activity (install result, guide pages): the host
 * activity hands it the back press, the page redraws itself through refreshUi, and its statistics
 * go out under the page key that PageStatManager gives this fragment.
 */
public abstract class KeyFragment extends Fragment implements BackPressInterceptor {

    /**
     * The page key of this fragment in PageStatManager, sent with the page's events.
     */
    public String getKey2() {
        // Looked up anew on each call rather than cached, so it reflects whatever id
        // PageStatManager holds for this instance at that moment.
        return PageStatManager.getInstance().getPageId(this);
    }

    /**
     * Called on back press; true when the page handled it.
     */
    @Override
    public abstract boolean interceptBackPress();

    /**
     * Lays the page's views out again (configuration or window size changed).
     */
    public abstract void refreshUi();
}
