/*
 * Reads the launching Intent into app details: icon, name, package, channel, size, version, a
 * recommend switch and install ids. With a track id, the icon comes from AppInstallManager's
 * parsed result. Without one, it is decoded from the "appIcon" bytes in the extras. The other
 * fields come from query parameters of the Intent's data URI. Any throw is logged and leaves the
 * remaining fields at their defaults, so callers must allow nulls.
 */
package com.oplus.appdetail.model.finish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.appdetail.install.AppInstallManager;

import app.common.util.AppLog;

import app.detail.util.BitmapUtils;

import app.installer.IconData;

/**
 * 用于解析跳转过来的Intent参数
 */
public class ExtJumpParam2 {
    private Bitmap appIcon;
    private String appName;
    /**
     * Stays 0 when the parameter is missing or is not a valid long.
     */
    private long appSize = 0;
    @Nullable
    private String channelName = null;
    private String channelPkg;
    private String pkgName;
    private String appVersionCode;
    private String appVersionName;
    private String safeRecommendSwitch;
    private String installId;
    private String installTrackId;
    /**
     * These public fields are set by parseExtras and reset to their defaults if it fails.
     */
    public boolean makeRiskyAppControlled = false;
    public String mPackagePath = "";

    public ExtJumpParam2(boolean isHaveTrackId, String installTrackId, Intent intent) {
        try {
            // 有trackId时，图标通过AppInstallManager获取
            if (isHaveTrackId && !TextUtils.isEmpty(installTrackId)) {
                IconData iconData = AppInstallManager.getParsedApkResult(installTrackId);
                if (iconData != null) {
                    appIcon = iconData.getIcon();
                }
            } else {
                // A null intent throws here and ends in the outer catch.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    byte[] appIconBytes = bundle.getByteArray("appIcon");
                    appIcon = decodeIcon(appIconBytes);
                }
            }
            // Assigned after the icon step, so a throw while loading the icon leaves
            // installTrackId null.
            this.installTrackId = installTrackId;
            Uri data = intent.getData();
            // Without a data URI, only the icon and the track id are set.
            if (data != null) {
                this.appName = data.getQueryParameter("appName");
                this.pkgName = data.getQueryParameter("pkgName");
                this.channelPkg = data.getQueryParameter("channelPkg");
                this.channelName = data.getQueryParameter("channelName");
                String apkSizeStr = data.getQueryParameter("appSize");
                if(!TextUtils.isEmpty(apkSizeStr)) {
                    try {
                        // A malformed value such as "12MB" is swallowed and leaves appSize at 0.
                        appSize = Long.parseLong(apkSizeStr);
                    } catch (Throwable ignore) {
                    }
                }
                appVersionCode = data.getQueryParameter("appVersionCode");
                appVersionName = data.getQueryParameter("appVersionName");
                this.safeRecommendSwitch = data.getQueryParameter("safeRecommendSwitch");
                this.installId =  data.getQueryParameter("installId");
                // parseExtras has its own catch, so a failure there does not skip the debug log.
                parseExtras(intent, data);
            }
            // toString leaves out installId, the track id and the package path.
            AppLog.debug("appdetail_install", toString());
        } catch (Throwable e) {
            AppLog.error("appdetail_intercept", "parse intent fail, e = " +e.getMessage());
        }
    }

    @Nullable
    private Bitmap decodeIcon(byte[] iconBytes) {
        return BitmapUtils.decodeBitmapSafely(iconBytes);
    }

    private void parseExtras(Intent intent, Uri uri) {
        try {
            // The path comes from a nested URI carried in the "mPackageUri" query parameter.
            String urlString = uri.getQueryParameter("mPackageUri");
            mPackagePath = Uri.parse(urlString).getPath();
            // Read from the Intent extras, not the URI. Because it comes after the path step, any
            // failure resets it to false even if the extra was set.
            makeRiskyAppControlled = intent.getBooleanExtra("makeRiskyAppControlled", false);
        } catch (Throwable e) {
            mPackagePath = "";
            makeRiskyAppControlled = false;
        }
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public long getAppSize() {
        return appSize;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getChannelPkg() {
        return channelPkg;
    }

    public String getInstallId() {
        return installId;
    }

    /**
     * Returns null when both ids are absent.
     */
    public String getTrackId() {
        if (!TextUtils.isEmpty(installTrackId)) {
            return installTrackId;
        }
        return installId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getSafeRecommendSwitch() {
        return safeRecommendSwitch;
    }

    @NonNull
    @Override
    public String toString() {
        return "ExtJumpParam{" +
                "channelPkg='" + channelPkg + '\'' +
                ", pkg='" + pkgName + '\'' +
                ", appVerCode='" + appVersionCode + '\'' +
                ", appVerName='" + appVersionName + '\'' +
                ", appName='" + appName + '\'' +
                ", appIcon=" + appIcon +
                ", appSize=" + appSize +
                ", safeRecommendSwitch='" + safeRecommendSwitch + '\'' +
                ", channelName='" + channelName + '\'' +
                '}';
    }
}
