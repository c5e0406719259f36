/*
 * Binder interface through which the installer service tells a client that a staged APK copy is
 * ready. A caller in another process wraps a binder with Stub.asInterface and gets a Proxy, which
 * writes each call into a Parcel. The receiving side subclasses Stub, whose onTransact reads the
 * same fields in the same order and then calls onStagingFinished. Proxy and Stub must agree on
 * DESCRIPTOR, the transaction code and the field order, or enforceInterface rejects the call or
 * fields are misread.
 */
package com.android.packageinstaller.oplus.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the platform installer's AppInstallerService calls when it has finished copying
 * (staging) an APK handed over by URI. The bundle carries "apkPath" (the staged copy) and
 * "showAutoDeleteApk".
 */
public interface IAppInstallerClient extends IInterface {

    /**
     * The bundle may be null: the stub passes null here whenever the proxy wrote the 0 presence
     * flag.
     */
    void onStagingFinished(boolean status, Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements IAppInstallerClient {
        /**
         * The proxy writes this interface token first and enforceInterface checks it, so a change
         * on one side only makes every call fail.
         */
        private static final String DESCRIPTOR = "com.android.packageinstaller.oplus.aidl.IAppInstallerClient";
        static final int TRANSACTION_onStagingFinished = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, the local object comes back and calls run
         * directly on the caller's thread with no marshalling; otherwise the binder is wrapped in
         * a Proxy. A null binder gives null.
         */
        public static IAppInstallerClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAppInstallerClient) {
                return (IAppInstallerClient) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStagingFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in exactly the order Proxy writes: token, status as a 0/1 int, the
                    // bundle presence flag, then the bundle.
                    boolean _arg0 = data.readInt() != 0;
                    Bundle _arg1 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    // No reply is written, because the proxy sends the call one-way.
                    onStagingFinished(_arg0, _arg1);
                    return true;
                }
                default:
                    // Other codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAppInstallerClient {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onStagingFinished(boolean status, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status ? 1 : 0);
                    // Writing 0 in place of a bundle lets the stub hand null to onStagingFinished
                    // instead of reading one.
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // oneway: the installer does not wait for the client.
                    mRemote.transact(TRANSACTION_onStagingFinished, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the pooled parcel even when transact throws.
                    _data.recycle();
                }
            }
        }
    }
}
