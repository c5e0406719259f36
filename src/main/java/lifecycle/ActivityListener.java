/*
 * A callback pair for an activity reaching the front and leaving the screen, each given the
 * activity concerned.
 */
package lifecycle;

import android.app.Activity;

/**
 * Told when an activity of the app comes to the front or leaves the screen (see
 * app.lifecycle.LifecycleDispatcher).
 */
public interface ActivityListener {

    void onResumed(Activity activity);

    void onStopped(Activity activity);
}
