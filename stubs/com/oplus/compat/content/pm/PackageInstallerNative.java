// Stand-in for the maker's OS compat layer (com.oplus.compat.content.pm.PackageInstallerNative):
// installs an APK file through a platform PackageInstaller session and commits it with the caller's
// PendingIntent.
package com.oplus.compat.content.pm;

import android.app.PendingIntent;
import android.content.pm.PackageInstaller;

import com.nearme.common.util.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PackageInstallerNative {
    public static void install(PackageInstaller.SessionParams params, File apkFile, PendingIntent statusReceiver) throws Exception {
        PackageInstaller installer = AppUtil.getAppContext().getPackageManager().getPackageInstaller();
        int id = installer.createSession(params);
        try (PackageInstaller.Session session = installer.openSession(id)) {
            try (InputStream in = new FileInputStream(apkFile);
                 OutputStream out = session.openWrite("base.apk", 0, apkFile.length())) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                session.fsync(out);
            }
            session.commit(statusReceiver.getIntentSender());
        }
    }
}
