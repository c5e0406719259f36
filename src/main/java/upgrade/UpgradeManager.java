/*
 * Wraps the upgrade SDK for this app as a single instance: check, download and install run in that
 * order and share state through two fields. checkUpgrade reports to the registered listener and,
 * when the result's flag is not 1, stores the result in upgradeInfo. startDownload hands that
 * stored info to the SDK, and on success calls startInstall, which installs only if info is
 * stored. The listener can be replaced or cleared at any time, so each callback that uses it
 * checks for null first.
 */
package upgrade;

import android.content.Context;
import android.content.Intent;

import app.common.util.AppLog;
import app.stat.StatHelper;

import com.heytap.upgrade.CheckParam;
import com.heytap.upgrade.DownloadParam;
import com.heytap.upgrade.IUpgradeDownloadListener;
import com.heytap.upgrade.InitParam;
import com.heytap.upgrade.InstallParam;
import com.heytap.upgrade.UpgradeSDK;
import com.heytap.upgrade.enums.ServerType;
import com.heytap.upgrade.exception.UpgradeException;
import com.heytap.upgrade.interfaces.IBundleInstallCallback;
import com.heytap.upgrade.interfaces.ICheckUpgradeCallback;
import com.heytap.upgrade.model.UpgradeInfo;
import com.nearme.common.util.AppUtil;
import com.nearme.common.util.OpenIdHelper;
import com.nearme.common.util.ToastUtil;

import config.AppDetailConfig;

import java.io.File;

import callback.ScanCallback;

public class UpgradeManager {
    private ScanCallback listener;
    private UpgradeInfo upgradeInfo;

    /**
     * Private so the instance comes only from Holder; the SDK is initialised once, while building
     * that instance.
     */
    private UpgradeManager() {
        initSdk();
    }

    public static UpgradeManager getInstance() {
        return Holder.instance;
    }

    /**
     * 初始化Upgrade SDK
     */
    private void initSdk() {
        Context context = AppUtil.getAppContext();
        // A debuggable build both turns on SDK debug mode and points the SDK at the test server
        // instead of the normal one.
        ServerType serverType = AppUtil.isDebuggable(context) ? ServerType.SERVER_TEST : ServerType.SERVER_NORMAL;
        InitParam param = InitParam.create().setDebug(AppUtil.isDebuggable(context)).setServerType(serverType);
        UpgradeSDK.instance.init(context, param);
    }


    public void setListener(ScanCallback listener) {
        this.listener = listener;
    }

    public void checkUpgrade() {
        CheckParam.UpgradeId upgradeId = new CheckParam.UpgradeId();
        // The check carries the open ID from OpenIdHelper alongside the fixed package name.
        upgradeId.setOpenId(OpenIdHelper.getOpenId());

        CheckParam param = CheckParam.create("com.oplus.appdetail", upgradeId, new ICheckUpgradeCallback() {

            @Override
            public void onCheckError(UpgradeException upgradeException) {
                // Failure is logged with the SDK's error code and message; the listener is told
                // and a toast shown, but neither happens when no listener is set.
                AppLog.error("UpgradeHelper", "checkUpdate: upgradeException-->code = " +
                        upgradeException.getErrorCode() + "msg = " + upgradeException.getMessage());
                if (listener != null) {
                    listener.onCheckFailed();
                    ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(AppUtil.getAppContext().getString(2131886204));
                }
            }

            @Override
            public void onResult(UpgradeInfo upgradeInfo) {
                if (upgradeInfo != null) {
                    AppLog.debug("UpgradeHelper", "checkUpdate: info = " + upgradeInfo);

                    // Flag 1 reports result code 1 with a toast and leaves upgradeInfo as it was;
                    // any other flag reports code 2 without a toast and stores this info for the
                    // later download and install.
                    if (upgradeInfo.upgradeFlag == 1) {
                        if (listener != null) {
                            listener.onCheckResult(1, upgradeInfo.versionCode);
                            ToastUtil.getInstance(AppUtil.getAppContext()).showQuickToast(AppUtil.getAppContext().getString(2131886582));

                        }
                    } else {
                        if (listener != null) {
                            listener.onCheckResult(2, upgradeInfo.versionCode);
                        }

                        UpgradeManager.this.upgradeInfo = upgradeInfo;

                    }
                } else {
                    // A null result is handled like a failed check: logged, then onCheckFailed and
                    // the same failure toast when a listener is set.
                    AppLog.info("UpgradeHelper", "checkUpdate: info = null");

                    if (listener != null) {
                        listener.onCheckFailed();
                        ToastUtil.getInstance(AppUtil.getAppContext())
                                .showQuickToast(AppUtil.getAppContext().getString(2131886204));
                    }
                }
            }

            @Override
            public void onStartCheck() {
                if (listener != null) {
                    listener.onCheckStart();
                }
            }
        });
        // The callbacks above can only run once this hands the parameters to the SDK.
        UpgradeSDK.instance.checkUpgrade(param);
    }

    /**
     * 开始安装
     */
    public void startInstall() {
        // Without a stored check result nothing is installed and no callback fires.
        if (null != upgradeInfo) {
            UpgradeSDK.instance.install(InstallParam.create("com.oplus.appdetail", upgradeInfo, new IBundleInstallCallback() {
                @Override
                public void onPendingUserAction(Intent intent) {
                }

                @Override
                public void onInstallFailed(UpgradeException e) {
                    AppLog.error("UpgradeHelper", "install failed: " + e.getMessage());
                    // Both outcomes record a switch statistic with the version code read from the
                    // upgradeInfo field at callback time, false on failure and true on success.
                    StatHelper.statSwitch(AppDetailConfig.getStatId(), upgradeInfo.versionCode, false);
                }

                @Override
                public void onInstallSuccess() {
                    AppLog.info("UpgradeHelper", "install success");
                    StatHelper.statSwitch(AppDetailConfig.getStatId(), upgradeInfo.versionCode, true);
                }
            }));
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * 开始下载
     */
    public void startDownload() {
        // Passes upgradeInfo as currently stored, which is null if no check has yet stored a
        // result.
        UpgradeSDK.instance.startDownload(DownloadParam.create("com.oplus.appdetail", upgradeInfo,
                new IUpgradeDownloadListener() {
                    @Override
                    public void onStartDownload() {
                        // 开始下载
                    }

                    @Override
                    public void onUpdateDownloadProgress(int progress, long speedInBytesPerMS) {
                        // 更新下载进度
                        if (listener != null) {
                            listener.onDownloadProgress(progress);
                        }
                    }

                    @Override
                    public void onPauseDownload() {
                        // 暂停下载
                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        // 下载成功
                        AppLog.info("UpgradeHelper", "startDownload success");
                        if (listener != null) {
                            listener.onDownloadSuccess();
                        }
                        // The success toast appears whether or not a listener is set, and
                        // installation then starts directly from this callback.
                        ToastUtil.getInstance(AppUtil.getAppContext())
                                .showQuickToast(AppUtil.getAppContext().getString(2131886331));
                        startInstall();
                    }

                    @Override
                    public void onDownloadFail(int reason) {
                        // 下载失败
                        AppLog.error("UpgradeHelper", "startDownload failed: reason = " + reason);
                        if (listener != null) {
                            // The SDK's failure reason is passed on unchanged, and nothing here
                            // retries the download.
                            listener.onDownloadFailed(reason);
                        }
                    }

                    @Override
                    public void onUpgradeCancel(UpgradeInfo upgradeInfo) {
                    }
                }));
    }

    private static class Holder {
        /**
         * Built when Holder is first initialised, on the first getInstance call; class
         * initialisation runs once, so only one instance exists.
         */
        private static UpgradeManager instance = new UpgradeManager();
    }
}
