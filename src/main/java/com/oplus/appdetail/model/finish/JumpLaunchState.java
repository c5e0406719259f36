/*
 * Gathers the state for the page from the Activity's intent: the install track id, the parsed
 * ExtJumpParam2, the stat params, the package name, and whether canJumpRecommend allows the
 * package. The constructor does all of this eagerly. launchIntent and launchable stay null and
 * false until a resolve method runs, and each resolve call overwrites the previous result.
 * getTrackId tries the track id first, then installId, and otherwise returns an empty string.
 */
package com.oplus.appdetail.model.finish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.detail.util.BrandUtils;
import com.nearme.common.util.AppUtil;

import com.oplus.appdetail.model.external.ExternalJumpUtil;

import java.util.List;

/**
 * 跳转 & 启动
 */
public class JumpLaunchState {

    /**
     * Never null after construction; empty when the extra is absent.
     */
    private String installTrackId = "";
    private String source;
    private String pkgName;

    private boolean hasInstallTrackId;
    private Intent launchIntent;
    private boolean launchable;
    private ExtJumpParam2 extParam;
    private InstallStatParams trackParam;
    private boolean installed;

    public JumpLaunchState(Activity activity, String source) {
        installTrackId = activity.getIntent().getStringExtra("installTrackId");
        if (installTrackId == null) {
            installTrackId = "";
        }
        // Computed once; ExtJumpParam2 uses it to choose the icon source.
        hasInstallTrackId = !TextUtils.isEmpty(installTrackId);
        extParam = new ExtJumpParam2(hasInstallTrackId, installTrackId,
                activity.getIntent());
        // Must run after extParam is created, because getTrackId reads extParam.getInstallId.
        trackParam = new InstallStatParams(getTrackId());
        pkgName = extParam.getPkgName();
        // Holds whatever canJumpRecommend returns for the package, and false when there is no
        // package name.
        installed = pkgName != null && ExternalJumpUtil.INSTANCE.canJumpRecommend(activity, pkgName);
        this.source = source;
    }


    public boolean canJumpDirectly() {
        // Needs the switch to be exactly "1" and the brand not to be special. A null switch gives
        // false.
        return "1".equals(extParam.getSafeRecommendSwitch()) && !BrandUtils.isSpecialBrand();
    }

    public ExtJumpParam2 getExtParam() {
        return extParam;
    }

    /**
     * @return 如果trackId为空，则返回installId
     */
    @NonNull
    public String getTrackId() {
        if (!TextUtils.isEmpty(installTrackId)) {
            return installTrackId;
        }
        if (!TextUtils.isEmpty(extParam.getInstallId())) {
            return extParam.getInstallId();
        }
        return "";
    }

    @NonNull
    public InstallStatParams getTrackParam() {
        return trackParam;
    }

    public String getInstallTrackId() {
        return installTrackId;
    }

    public Intent getLaunchIntent() {
        return launchIntent;
    }

    public String getSource() {
        return source;
    }

    public String getPkgName() {
        return pkgName;
    }

    public boolean isLaunchable() {
        return launchable;
    }

    public boolean hasInstallTrackIdValue() {
        return hasInstallTrackId;
    }

    public boolean isInstalled() {
        return installed;
    }

    /**
     * No page exposure is counted when the install is this app's own package: the page closes as
     * soon as that install starts (PkgInstallViewModel.parsingInstallParam).
     */
    public boolean isExposureSkipped() {
        return pkgName != null && pkgName.equals(AppUtil.getAppContext().getPackageName());
    }

    /**
     * Resets pkgName from extParam. launchable becomes true only if a launch intent exists and at
     * least one activity resolves it.
     */
    public void resolveLaunchIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkg = extParam.getPkgName();
        pkgName = pkg;
        launchIntent = pm.getLaunchIntentForPackage(pkg);
        launchable = false;
        if (launchIntent != null) {
            List<ResolveInfo> list = pm.queryIntentActivities(launchIntent, 0);
            if (list != null && list.size() > 0) {
                launchable = true;
            }
        }
    }

    /**
     * Works like resolveLaunchIntent but for the given package. It leaves pkgName unchanged, so
     * getPkgName can differ from the resolved package.
     */
    public void resolveLaunchIntentForPkg(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        launchIntent = pm.getLaunchIntentForPackage(pkg);
        launchable = false;
        if (launchIntent != null) {
            List<ResolveInfo> list = pm.queryIntentActivities(launchIntent, 0);
            if (list != null && list.size() > 0) {
                launchable = true;
            }
        }
    }

}
