// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): receives the platform's install-commit broadcast and dispatches it by id.
package com.heytap.upgrade.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallEventReceiver extends BroadcastReceiver {
    private static final EventResultDispatcher DISPATCHER = new EventResultDispatcher();

    public static int getNewId() throws EventResultDispatcher.OutOfIdsException {
        return DISPATCHER.newId();
    }

    /** the observer gets the result of the install whose id was taken last */
    public static int addObserver(Context context, String key, EventResultDispatcher.EventResultObserver observer) {
        return DISPATCHER.addObserver(observer);
    }

    public static String getInstallKey(String apkPath) {
        return "install:" + apkPath;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DISPATCHER.dispatch(intent);
    }
}
