/*
 * Serves install requests from other apps over Binder, keyed by an installTrackId passed in a
 * Bundle. Every entry point first runs checkClient on the calling uid, which accepts only
 * white-listed packages with a matching signature and remembers each uid that passed. installApp
 * stores the caller's IInstallCallback under the id, registers the shared installResultCallback
 * with AppInstallManager and starts the install. When a result arrives, that callback turns it
 * into a code and message, reports stats and sends a Bundle to the stored callback if its binder
 * is alive. cancelInstall and getAppIcon work on the AppInstallManager task of an id already in
 * use.
 */
package com.oplus.appdetail.service;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nearme.common.util.AppUtil;
import com.oplus.appdetail.IAppdetailInstall;
import com.oplus.appdetail.IInstallCallback;
import com.oplus.appdetail.install.AppInstallManager;
import com.oplus.appdetail.install.InstallResultCallback;
import com.oplus.appdetail.install.task.InstallTaskStage;

import app.common.util.AppLog;

import app.stat.CdoStatManager;
import app.stat.PageEventStat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.detail.util.PackageWhiteList;
import app.detail.util.SignatureVerifier;

import app.installer.OperationResult;
import app.installer.InstallResult;
import app.installer.InstallFailure;
import app.installer.IconData;

public class AppdetailExternalInstall extends IAppdetailInstall.Stub {

    /**
     * One caller callback per installTrackId; since installApp uses putIfAbsent, the first
     * callback stored for an id is the one kept.
     */
    private final ConcurrentHashMap<String, IInstallCallback> callbacks = new ConcurrentHashMap<>();
    // uids whose calling package already passed the white list and signature checks
    private final Map<Integer, Boolean> verifiedUids = new HashMap();
    /**
     * A single instance is registered for every install; it finds the caller's callback through
     * the installTrackId it is given.
     */
    private final InstallResultCallback installResultCallback = new InstallResultCallback() {

        @Override // com.oplus.appdetail.install.InstallResultCallback
        public void onResult(OperationResult operationResult, @NonNull String installTrackId) {
            int resultCode;
            String resultMsg;
            // InstallFailure maps to 401, an InstallResult keeps its own code and message, and any
            // other result type maps to 402.
            if (operationResult instanceof InstallFailure) {
                resultCode = 401;
                resultMsg = "appdetail bind packageInstaller service error!";
            } else if (operationResult instanceof InstallResult) {
                InstallResult installResult = (InstallResult) operationResult;
                resultCode = installResult.getResultCode();
                resultMsg = installResult.getExtraMsg();
                // The stat map is looked up by the same id used for reportInstallStarted and
                // copied into a new HashMap before each report.
                Map commonStatMapByTag = CdoStatManager.getCommonStatMapByTag(installTrackId);
                if (installResult.isSuccess()) {
                    PageEventStat.INSTANCE.reportInstallFinished(new HashMap<>(commonStatMapByTag));
                } else {
                    PageEventStat.INSTANCE.reportInstallError(new HashMap<>(commonStatMapByTag), installResult.getResultCode(), installResult.getExtraMsg());
                }
            } else {
                resultCode = 402;
                resultMsg = "unknown error!";
            }
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", resultCode);
            bundle.putString("msg", resultMsg);
            IInstallCallback iInstallCallback = (IInstallCallback) AppdetailExternalInstall.this.callbacks.get(installTrackId);
            // With no callback stored for the id, or a dead remote binder, the result is dropped
            // after the stats; a RemoteException during delivery is logged, not thrown.
            if (iInstallCallback != null && iInstallCallback.asBinder().isBinderAlive()) {
                try {
                    iInstallCallback.onResult(bundle);
                    AppLog.warn("appdetail_external_server", "install result onResponse resultCode=" + resultCode + ",resultMsg=" + resultMsg);
                } catch (RemoteException e) {
                    AppLog.warn("appdetail_external_server", "install result onResponse happen exception msg=" + e.getMessage());
                }
            }
        }
    };

    @Override
    public void cancelInstall(Bundle bundle) throws RemoteException {
        // A missing or empty installTrackId is ignored without error once the client check passes.
        checkClient(Binder.getCallingUid());
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("installTrackId"))) {
            String string = bundle.getString("installTrackId");
            AppLog.warn("appdetail_external_server", "cancelInstall installTrackId=" + string);
            // The second argument is false only while the task is at the InstallStaging stage.
            AppInstallManager.releaseSource(string, InstallTaskStage.InstallStaging != AppInstallManager.getCurTaskStage(string));
        }
    }

    public void checkClient(int uid) {
        // A cached pass skips the package-manager and signature lookups; failures are not cached,
        // so a rejected uid is checked again on every call.
        if (Boolean.TRUE.equals(this.verifiedUids.get(Integer.valueOf(uid)))) {
            return;
        }
        String nameForUid = AppUtil.getAppContext().getPackageManager().getNameForUid(uid);
        if (!PackageWhiteList.ALLOWED_PACKAGES.contains(nameForUid)) {
            AppLog.warn("appdetail_external_server", "callingPkg not allow!");
            throw new SecurityException("No permission");
        }
        // expected signature digest of the calling package
        String signature = "com.heytap.browser".equals(nameForUid)
                ? "aff8a749cf0e7d754465d0fbfa7b8d0c645e225c10c6e232ada0d9748836b8e5"
                : "4bbfee845797c8931e52701e7df444b3ba6bf19ffc3262d443a249f492bdf140";
        // The expected digest depends on the package: the browser package has its own, and every
        // other allowed package shares the second one.
        if (!SignatureVerifier.verify(AppUtil.getAppContext(), nameForUid, signature)) {
            AppLog.warn("appdetail_external_server", "callingPkg verify signature fail!");
            throw new SecurityException("No permission");
        }
        // Recorded only after both the white-list and signature checks pass.
        this.verifiedUids.put(Integer.valueOf(uid), true);
    }

    @Override
    public Bitmap getAppIcon(Bundle bundle) throws RemoteException {
        checkClient(Binder.getCallingUid());
        // Returns null when the id is missing or empty or no parsed APK result exists for it.
        if (!(bundle == null || TextUtils.isEmpty(bundle.getString("installTrackId")))) {
            String string = bundle.getString("installTrackId");
            AppLog.warn("appdetail_external_server", "getAppIcon installTrackId=" + string);
            IconData parsedApkResult = AppInstallManager.getParsedApkResult(string);
            if (parsedApkResult != null) {
                return parsedApkResult.getIcon();
            }
        }
        return null;
    }

    @Override
    public void installApp(Bundle bundle, IInstallCallback iInstallCallback) throws RemoteException {
        checkClient(Binder.getCallingUid());
        // A missing installTrackId or pkgName is rejected with a SecurityException, like a failed
        // client check.
        if (bundle == null || TextUtils.isEmpty(bundle.getString("installTrackId")) || TextUtils.isEmpty(bundle.getString("pkgName"))) {
            AppLog.debug("appdetail_external_server", "param error!");
            throw new SecurityException("param error!");
        }
        String string = bundle.getString("installTrackId");
        String string2 = bundle.getString("pkgName");
        // The callback is stored and the result listener registered before the install starts, so
        // a result reported for this id can reach the caller.
        this.callbacks.putIfAbsent(string, iInstallCallback);
        AppInstallManager.setInstallResultCallback(string, this.installResultCallback);
        PageEventStat.INSTANCE.reportInstallStarted(CdoStatManager.getCommonStatMapByTag(string));
        AppInstallManager.installApp(string, string2);
        AppLog.warn("appdetail_external_server", "installApp installTrackId=" + string + ",pkgName=" + string2 + ",callback=" + iInstallCallback);
    }
}
