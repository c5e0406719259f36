/*
 * Bound Android service that gives every client the same AppdetailExternalInstall binder and logs
 * bind, unbind and destroy events.
 */
package com.oplus.appdetail.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.common.util.AppLog;

public class AppdetailInstallService extends Service {

    private AppdetailExternalInstall externalInstall;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        AppLog.warn("appdetail_external_server", "Service onBind!");
        // Created on the first bind and reused after that, so verified uids and stored callbacks
        // are shared by every client of this service instance.
        if (this.externalInstall == null) {
            this.externalInstall = new AppdetailExternalInstall();
        }
        return this.externalInstall;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.warn("appdetail_external_server", "Service onDestroy!");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.warn("appdetail_external_server", "onUnbind Service!");
        return super.onUnbind(intent);
    }
}
