/*
 * Bound service that returns one plain Binder to every client; it declares no interface of its
 * own.
 */
package com.oplus.appdetail.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class ExternalService extends Service {
    private final IBinder binder = new Binder();

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return this.binder;
    }
}
