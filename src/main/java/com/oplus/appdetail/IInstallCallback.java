/*
 * Declares the Binder callback through which a result Bundle is delivered back to whoever called
 * installApp. Stub.asInterface wraps a remote binder in a proxy or returns the in-process object
 * directly. The proxy marshals onResult into transaction 1, and Stub.onTransact unpacks it on the
 * receiving side and invokes the implementation. A static default implementation can take over
 * when the remote side does not handle the transaction.
 */
package com.oplus.appdetail;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInstallCallback extends IInterface {
    void onResult(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements IInstallCallback {
        private static final String DESCRIPTOR = "com.oplus.appdetail.IInstallCallback";
        static final int TRANSACTION_onResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same resolution as IAppdetailInstall: null in gives null out, a matching local object is
         * returned as is, and anything else gets a new proxy.
         */
        public static IInstallCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IInstallCallback)) {
                return new InstallCallbackProxy(obj);
            }
            return (IInstallCallback) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle _arg0;
            // Code 1 is TRANSACTION_onResult. The Bundle is read only when the preceding int is
            // nonzero, so a proxy that sent null delivers null to onResult.
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    _arg0 = Bundle.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                onResult(_arg0);
                // The reply carries only the no-exception status, which the proxy consumes with
                // readException.
                reply.writeNoException();
                return true;
            } else if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class InstallCallbackProxy implements IInstallCallback {
            /**
             * Static fallback shared by all callback proxies, set once via Stub.setDefaultImpl.
             */
            public static IInstallCallback sDefaultImpl;
            private IBinder binder;

            InstallCallbackProxy(IBinder remote) {
                this.binder = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.binder;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.oplus.appdetail.IInstallCallback
            public void onResult(Bundle bundleArgs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundleArgs != null) {
                        // A nonzero flag tells the stub a Bundle follows, and 0 stands for null.
                        _data.writeInt(1);
                        bundleArgs.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A false return from transact means the code was not handled. The call then
                    // goes to the default implementation if one is set; otherwise any exception
                    // the remote side reported is rethrown from the reply.
                    boolean _status = this.binder.transact(1, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onResult(bundleArgs);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    // Both pooled parcels are recycled even when the transaction or the default
                    // implementation throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * A second non-null registration throws IllegalStateException, and a null argument leaves
         * the field unset and returns false.
         */
        public static boolean setDefaultImpl(IInstallCallback impl) {
            if (InstallCallbackProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                InstallCallbackProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IInstallCallback getDefaultImpl() {
            return InstallCallbackProxy.sDefaultImpl;
        }
    }
}
