/*
 * Helpers around package queries and a loading animation. resolveServiceIntent turns an implicit
 * service intent into an explicit one, aimed at the first matching service whose package
 * isSystemApp accepts. setLoadingAnimation picks a night or light animation asset.
 */
package com.oplus.appdetail.model.guide.repository.identity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.nearme.common.util.AppUtil;
import com.oplus.anim.EffectiveAnimationView;

import java.util.List;

import app.ui.DarkModeUtil;

public class AppDetailUtil {

    /**
     * 解析隐式Intent到显式Intent
     */
    public static Intent resolveServiceIntent(Intent implicitIntent) {
        Context context = AppUtil.getAppContext();
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        // No matching services gives null, as does a list where no service belongs to a system
        // package.
        if (resolveInfoList == null || resolveInfoList.size() <= 0) {
            return null;
        }
        ResolveInfo serviceInfo = null;
        // Order follows queryIntentServices, and the first system match wins even if later matches
        // exist.
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String pkgName = resolveInfo.serviceInfo.packageName;
            if (AppDetailUtil.isSystemApp(context, pkgName)) {
                serviceInfo = resolveInfo;
                break;
            }
        }
        if (serviceInfo != null) {
            ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name);
            // Copies the original intent so its action, data and extras carry over, then pins the
            // component.
            Intent explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
            return explicitIntent;
        }
        return null;
    }


    public static void setLoadingAnimation(EffectiveAnimationView view, Context context) {
        view.clearAnimation();
        // Night mode picks the night asset; any other mode picks the light one.
        if (DarkModeUtil.isNightMode(context)) {
            view.setAnimation("loading_night_new_style.json");
        } else {
            view.setAnimation("loading_light_new_style.json");
        }
        view.u();
    }

    /**
     * True for system apps and for updated system apps, false when the package is unknown.
     * MATCH_UNINSTALLED_PACKAGES lets the lookup also see packages that were removed but kept
     * their data.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        PackageInfo packInfo = null;
        try {
            packInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packInfo == null) {
            return false;
        } else {
            int flags = packInfo.applicationInfo.flags;
            return (flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        }
    }
}
