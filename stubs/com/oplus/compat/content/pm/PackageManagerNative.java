// Stand-in for the maker's OS compat layer (com.oplus.compat.content.pm.PackageManagerNative):
// hands an APK Uri to the system installer.
package com.oplus.compat.content.pm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PackageManagerNative {
    public static void installPackage(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
