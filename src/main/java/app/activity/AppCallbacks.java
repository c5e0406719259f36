/*
 * Events that AppManager fans out to each registered service: four activity lifecycle steps, app
 * attach and init with process details, and the memory and configuration callbacks inherited from
 * ComponentCallbacks2.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;

public interface AppCallbacks extends ComponentCallbacks2 {
    void onActivityCreated(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityStopped(Activity activity);

    void onAppAttach(Application application, boolean isMainProcess, String processName);

    void onAppInit(Application application, boolean isMainProcess, String processName);
}
