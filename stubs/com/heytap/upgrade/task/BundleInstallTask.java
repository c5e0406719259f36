// Stand-in for the maker's self-update SDK (com.heytap.upgrade, "UpgradeSDK"): the permission that guards the install-commit broadcast.
// The session result is sent to the app by the platform through a PendingIntent the app made itself
// (explicit package, unique request id); this stand-in puts no extra permission on its receiver.
package com.heytap.upgrade.task;

import android.content.Context;

public class BundleInstallTask {
    public static String getDefaultInstallCommitPermission(Context context) {
        return null;
    }
}
