/*
 * Defines a Binder IPC contract for installing an app, fetching its icon as a Bitmap and
 * cancelling an install, with each call taking a Bundle of arguments. Callers turn an IBinder into
 * this interface with Stub.asInterface, which returns the local object when the binder lives in
 * this process and a proxy otherwise. The proxy writes the descriptor token, a presence flag and
 * the Bundle into a Parcel and transacts by code. On the serving side, Stub.onTransact checks the
 * token, rebuilds the arguments and calls the implementation. installApp also passes an
 * IInstallCallback binder so the server can report back.
 */
package com.oplus.appdetail;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppdetailInstall extends IInterface {
    void cancelInstall(Bundle bundle) throws RemoteException;

    Bitmap getAppIcon(Bundle bundle) throws RemoteException;

    void installApp(Bundle bundle, IInstallCallback iInstallCallback) throws RemoteException;

    public static abstract class Stub extends Binder implements IAppdetailInstall {
        private static final String DESCRIPTOR = "com.oplus.appdetail.IAppdetailInstall";
        /**
         * Transaction codes must match on both sides, or the stub would dispatch a call to the
         * wrong method.
         */
        static final int TRANSACTION_cancelInstall = 3;
        static final int TRANSACTION_getAppIcon = 2;
        static final int TRANSACTION_installApp = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder in this process registered under DESCRIPTOR
         * comes back as itself, so calls skip parceling; any other binder is wrapped in a new
         * proxy on each call.
         */
        public static IAppdetailInstall asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IAppdetailInstall)) {
                return (IAppdetailInstall) iin;
            }
            return new AppdetailInstallProxy(obj);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_installApp) {
                data.enforceInterface(DESCRIPTOR);
                // A leading int of 0 means the caller sent a null Bundle, and any nonzero value
                // means a Bundle follows, mirroring the proxy's write.
                Bundle _arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                // The callback arrives as a raw binder and is wrapped by
                // IInstallCallback.Stub.asInterface, so a null binder yields a null callback.
                IInstallCallback _arg1 = IInstallCallback.Stub.asInterface(data.readStrongBinder());
                installApp(_arg0, _arg1);
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_getAppIcon) {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                Bitmap _result = getAppIcon(_arg0);
                // The status header goes first so the proxy's readException can consume it before
                // reading the result.
                reply.writeNoException();
                if (_result != null) {
                    // The presence marker written is the value 1, and readers only test for
                    // nonzero, so a null icon is sent as a single 0. The Bitmap is written with
                    // flag value 1, PARCELABLE_WRITE_RETURN_VALUE, marking it as a return value.
                    reply.writeInt(TRANSACTION_installApp);
                    _result.writeToParcel(reply, TRANSACTION_installApp);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } else if (code == TRANSACTION_cancelInstall) {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                cancelInstall(_arg0);
                reply.writeNoException();
                return true;
            } else if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                // Unknown codes fall back to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class AppdetailInstallProxy implements IAppdetailInstall {
            /**
             * Fallback used when a transaction reports it was not handled; it is shared by all
             * proxies and set at most once through Stub.setDefaultImpl.
             */
            public static IAppdetailInstall sDefaultImpl;
            private IBinder binder;

            AppdetailInstallProxy(IBinder remote) {
                this.binder = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.binder;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.oplus.appdetail.IAppdetailInstall
            public void installApp(Bundle bundleArgs, IInstallCallback callback) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block whether
                // the call returns or throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundleArgs != null) {
                        // Writes 1 as the presence flag (the constant's value), which satisfies
                        // the stub's nonzero check.
                        _data.writeInt(Stub.TRANSACTION_installApp);
                        bundleArgs.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default implementation exists, is the call rerouted to
                    // it; otherwise readException rethrows any exception the remote side reported.
                    boolean _status = this.binder.transact(Stub.TRANSACTION_installApp, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().installApp(bundleArgs, callback);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.appdetail.IAppdetailInstall
            public Bitmap getAppIcon(Bundle bundleArgs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundleArgs != null) {
                        _data.writeInt(Stub.TRANSACTION_installApp);
                        bundleArgs.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.binder.transact(Stub.TRANSACTION_getAppIcon, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        // The default implementation's icon is returned directly and the empty
                        // reply is never read.
                        return Stub.getDefaultImpl().getAppIcon(bundleArgs);
                    }
                    _reply.readException();
                    // Decoding mirrors onTransact, so a 0 marker gives a null icon.
                    Bitmap _result = _reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(_reply) : null;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.oplus.appdetail.IAppdetailInstall
            public void cancelInstall(Bundle bundleArgs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundleArgs != null) {
                        _data.writeInt(Stub.TRANSACTION_installApp);
                        bundleArgs.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.binder.transact(Stub.TRANSACTION_cancelInstall, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().cancelInstall(bundleArgs);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Installs the fallback once. A second call after a non-null value was stored throws
         * IllegalStateException, while passing null stores nothing and returns false, so a later
         * call can still succeed.
         */
        public static boolean setDefaultImpl(IAppdetailInstall impl) {
            if (AppdetailInstallProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                AppdetailInstallProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAppdetailInstall getDefaultImpl() {
            return AppdetailInstallProxy.sDefaultImpl;
        }
    }
}
