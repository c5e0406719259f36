// Stand-in for the maker's self-update SDK (com.heytap.upgrade.UpgradeSDK): checks the update server
// for a newer version of a package, downloads it and installs it through the SDK's own install part
// (com/heytap/upgrade/install/InstallUtilPlatformP, kept in src/main/java).
// Server (the maker's api host; here the stand-in server of stubs/stubserver):
//   GET {host}/upgrade/check?pkg=&versionCode=&versionName=&openId=&server=normal|test  (JSON UpgradeInfo)
//   GET {downUrl}                                                                       (the APK)
// Work runs on a background thread; callbacks come on the main thread.
package com.heytap.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.heytap.upgrade.enums.ServerType;
import com.heytap.upgrade.exception.UpgradeException;
import com.heytap.upgrade.install.InstallUtilPlatformP;
import com.heytap.upgrade.model.UpgradeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpgradeSDK {
    public static final UpgradeSDK instance = new UpgradeSDK();

    private static final String TAG = "UpgradeSDK";
    /** the maker's update host (resolved to the stand-in server, stubs/hosts) */
    public static final String HOST = "https://api.vendor.example";
    /** download failure reasons passed to onDownloadFail */
    public static final int DOWNLOAD_FAIL_NETWORK = 1;
    public static final int DOWNLOAD_FAIL_MD5 = 2;
    public static final int DOWNLOAD_FAIL_NO_INFO = 3;
    /** check error codes */
    public static final int CHECK_ERROR_NETWORK = 10;
    public static final int CHECK_ERROR_NOT_INIT = 11;
    public static final int INSTALL_ERROR_NO_FILE = 20;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "upgrade-sdk");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private InitParam initParam = InitParam.create();

    /** the application the SDK works for (the current one, after a restart of the app) */
    private Context context() {
        Context app = com.nearme.common.util.AppUtil.getAppContext();
        return app != null ? app : context;
    }

    public void init(Context context, InitParam param) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (param != null) {
            this.initParam = param;
        }
    }

    public void checkUpgrade(CheckParam param) {
        if (param.callback == null) {
            return;
        }
        if (context() == null) {
            param.callback.onCheckError(new UpgradeException(CHECK_ERROR_NOT_INIT, "UpgradeSDK not initialised"));
            return;
        }
        param.callback.onStartCheck();
        worker.execute(() -> {
            try {
                UpgradeInfo info = check(param);
                main.post(() -> param.callback.onResult(info));
            } catch (Exception e) {
                log("check failed: " + e);
                main.post(() -> param.callback.onCheckError(new UpgradeException(CHECK_ERROR_NETWORK, String.valueOf(e), e)));
            }
        });
    }

    private UpgradeInfo check(CheckParam param) throws IOException {
        PackageInfo pi;
        try {
            pi = context().getPackageManager().getPackageInfo(param.pkgName, 0);
        } catch (Exception e) {
            pi = null;
        }
        long versionCode = pi == null ? 0 : pi.getLongVersionCode();
        String versionName = pi == null || pi.versionName == null ? "" : pi.versionName;
        String openId = param.upgradeId == null || param.upgradeId.getOpenId() == null ? "" : param.upgradeId.getOpenId();
        String url = HOST + "/upgrade/check?pkg=" + Uri.encode(param.pkgName)
                + "&versionCode=" + versionCode
                + "&versionName=" + Uri.encode(versionName)
                + "&openId=" + Uri.encode(openId)
                + "&server=" + (initParam.serverType == ServerType.SERVER_TEST ? "test" : "normal");
        log("check " + url);
        HttpURLConnection conn = open(url);
        conn.setRequestProperty("Accept", "application/json");
        try {
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(in, UpgradeInfo.class);
            }
        } finally {
            conn.disconnect();
        }
    }

    public void startDownload(DownloadParam param) {
        IUpgradeDownloadListener listener = param.listener;
        UpgradeInfo info = param.upgradeInfo;
        if (info == null || info.downUrl == null || context() == null) {
            if (listener != null) {
                main.post(() -> listener.onDownloadFail(DOWNLOAD_FAIL_NO_INFO));
            }
            return;
        }
        if (listener != null) {
            listener.onStartDownload();
        }
        worker.execute(() -> {
            File file = apkFile(param.pkgName, info);
            try {
                download(info, file, listener);
                if (info.md5 != null && !info.md5.isEmpty() && !info.md5.equalsIgnoreCase(md5(file))) {
                    file.delete();
                    log("md5 mismatch for " + file);
                    post(listener, l -> l.onDownloadFail(DOWNLOAD_FAIL_MD5));
                    return;
                }
                post(listener, l -> l.onDownloadSuccess(file));
            } catch (Exception e) {
                log("download failed: " + e);
                file.delete();
                post(listener, l -> l.onDownloadFail(DOWNLOAD_FAIL_NETWORK));
            }
        });
    }

    private void download(UpgradeInfo info, File file, IUpgradeDownloadListener listener) throws IOException {
        file.getParentFile().mkdirs();
        HttpURLConnection conn = open(info.downUrl);
        try {
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLengthLong() > 0 ? conn.getContentLengthLong() : info.apkFileSize;
            long start = System.currentTimeMillis();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        long ms = Math.max(1, System.currentTimeMillis() - start);
                        long speed = done / ms;
                        post(listener, l -> l.onUpdateDownloadProgress(percent, speed));
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    public void install(InstallParam param) {
        UpgradeInfo info = param.upgradeInfo;
        File file = info == null ? null : apkFile(param.pkgName, info);
        if (file == null || !file.isFile()) {
            if (param.callback != null) {
                param.callback.onInstallFailed(new UpgradeException(INSTALL_ERROR_NO_FILE, "no downloaded update"));
            }
            return;
        }
        if (!InstallUtilPlatformP.useSessionInstall(context())) {
            // without the install permission the user installs it through the system installer
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (param.callback != null) {
                param.callback.onPendingUserAction(intent);
            }
            return;
        }
        IPackageInstallObserver.Stub observer = new IPackageInstallObserver.Stub() {
            @Override
            public void packageInstalled(String packageName, int returnCode) {
                log("install " + file + " returned " + returnCode);
                if (param.callback == null) {
                    return;
                }
                if (returnCode == InstallUtilPlatformP.INSTALL_SUCCEEDED) {
                    param.callback.onInstallSuccess();
                } else {
                    param.callback.onInstallFailed(new UpgradeException(returnCode, "install failed: " + returnCode));
                }
            }
        };
        try {
            // 0x10: internal storage
            InstallUtilPlatformP.installViaPackageSession(context(), file, observer, 0x10);
        } catch (Exception e) {
            if (param.callback != null) {
                param.callback.onInstallFailed(new UpgradeException(InstallUtilPlatformP.INSTALL_VIA_SESSION_OTHER_EXCEPTION, String.valueOf(e), e));
            }
        }
    }

    /** where the update of a package is downloaded to */
    public File apkFile(String pkgName, UpgradeInfo info) {
        return new File(new File(context().getCacheDir(), "upgrade"), pkgName + "_" + info.versionCode + ".apk");
    }

    private interface ListenerCall {
        void call(IUpgradeDownloadListener l);
    }

    private void post(IUpgradeDownloadListener listener, ListenerCall call) {
        if (listener != null) {
            main.post(() -> call.call(listener));
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        return conn;
    }

    private static String md5(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private void log(String msg) {
        if (initParam.debug) {
            Log.d(TAG, msg);
        }
        System.out.println("UpgradeSDK: " + msg);
    }
}
