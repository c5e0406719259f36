/*
 * Binder wire format for the installer service. Stub.asInterface turns a binder into an
 * IAppInstaller: it returns the service object itself when in the same process and a Proxy
 * otherwise. Each Proxy method writes the interface token and its arguments into a parcel,
 * transacts with a fixed code, then reads the exception header and the result. Stub.onTransact on
 * the service side reads the same fields in the same order and calls the implementation. Nullable
 * parcelables travel behind an int flag and booleans as ints, so transaction codes and field order
 * must change on both sides together.
 */
package com.android.packageinstaller.oplus.aidl;

import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface of the platform installer's AppInstallerService
 * (action "com.android.packageinstaller.appinstaller.service"). The app stages, parses, installs
 * and uninstalls packages through it.
 * <ul>
 * <li>installStaging: copies the APK behind a URI, answers through IAppInstallerClient.</li>
 * <li>parsePackage: bundle with appLabel, packageName, versionCode (long), versionName,
 * apkSize (long), autoDeleteApkSwitch, requestedPermissions (String[]).</li>
 * <li>checkApkRiskInfo: bundle with apkSignature, is64Bit (int), appHasLaunch.</li>
 * <li>createSession / writeSession / commitSession / abandonSession: a PackageInstaller session
 * (write and commit return 1 on success).</li>
 * <li>installApp / installExistingPackage / uninstallApp: results go to the IntentSender.</li>
 * <li>commonInterface(method, args, out reply): named extension calls.</li>
 * </ul>
 */
public interface IAppInstaller extends IInterface {

    /**
     * The proxy sends a flagged Uri and the client's binder; the boolean comes back as an int.
     */
    boolean installStaging(Uri packageUri, IAppInstallerClient client) throws RemoteException;

    String getFilePathFromSession(int sessionId) throws RemoteException;

    /**
     * Null when the service answers with flag 0.
     */
    Bundle parsePackage(String apkPath) throws RemoteException;

    Bundle checkApkRiskInfo(String apkPath) throws RemoteException;

    /**
     * The icon comes back as a flagged Bitmap inside the reply parcel, so it is null when the
     * service sends none.
     */
    Bitmap parsePackageIcon(String apkPath) throws RemoteException;

    int getSettingsProperty(String name) throws RemoteException;

    /**
     * params may be null; it is sent as flag 0 and arrives as null.
     */
    int createSession(Bundle params) throws RemoteException;

    int writeSession(int sessionId, String apkPath) throws RemoteException;

    int commitSession(int sessionId, IntentSender statusReceiver) throws RemoteException;

    /**
     * No result, but the call still blocks until the service's exception header arrives.
     */
    void abandonSession(int sessionId) throws RemoteException;

    boolean installApp(String apkPath, IntentSender statusReceiver, Bundle params) throws RemoteException;

    int installExistingPackage(String packageName) throws RemoteException;

    /**
     * accepted travels as int 1 or 0, and any nonzero int is read as true.
     */
    void setPermissionsResult(int sessionId, boolean accepted) throws RemoteException;

    void clearCacheApkAndSourceApk(Uri packageUri, String apkPath) throws RemoteException;

    int uninstallApp(String packageName, IntentSender statusReceiver, Bundle params) throws RemoteException;

    /**
     * reply is an out parameter: the service fills a fresh bundle, which the proxy copies into
     * this one. With a null reply the returned values are dropped. args may be null.
     */
    boolean commonInterface(String method, Bundle args, Bundle reply) throws RemoteException;

    void setRequestInstallMode(int uid, String packageName, int mode) throws RemoteException;

    /**
     * Service side: an implementation extends Stub and overrides the interface methods, and
     * onTransact unpacks each incoming call into them.
     */
    public static abstract class Stub extends Binder implements IAppInstaller {
        /**
         * Written at the head of every request, checked by enforceInterface, and used as the key
         * queryLocalInterface matches; both processes must use this exact string.
         */
        private static final String DESCRIPTOR = "com.android.packageinstaller.oplus.aidl.IAppInstaller";

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION in method order. onTransact's range
         * check takes installStaging as the lowest and setRequestInstallMode as the highest, and a
         * peer built with other numbers would dispatch to the wrong method, so new methods belong
         * at the end.
         */
        static final int TRANSACTION_installStaging = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getFilePathFromSession = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_parsePackage = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_checkApkRiskInfo = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_parsePackageIcon = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getSettingsProperty = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_createSession = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_writeSession = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_commitSession = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_abandonSession = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_installApp = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_installExistingPackage = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setPermissionsResult = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_clearCacheApkAndSourceApk = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_uninstallApp = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_commonInterface = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_setRequestInstallMode = IBinder.FIRST_CALL_TRANSACTION + 16;

        public Stub() {
            // Registers this object under DESCRIPTOR, so a same-process queryLocalInterface
            // returns it instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAppInstaller asInterface(IBinder obj) {
            // A null binder yields null, not a proxy.
            if (obj == null) {
                return null;
            }
            // In the same process this is the Stub itself, and calls then run directly without
            // parceling; otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAppInstaller) {
                return (IAppInstaller) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so handing it to another process hands over this object.
            return this;
        }

        /**
         * Reads the presence flag that writeTyped wrote. Only on a nonzero flag does the creator
         * consume the following bytes; otherwise the result is null and nothing more is read.
         */
        private static <T> T readTyped(Parcel p, Parcelable.Creator<T> creator) {
            return p.readInt() != 0 ? creator.createFromParcel(p) : null;
        }

        private static void writeTyped(Parcel p, Parcelable value) {
            if (value != null) {
                // A 1 flag comes before the object's fields and a 0 alone stands for null, so both
                // sides must agree on which values are flagged.
                p.writeInt(1);
                value.writeToParcel(p, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                p.writeInt(0);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before the token check, so a descriptor query needs no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's default onTransact.
            if (code < TRANSACTION_installStaging || code > TRANSACTION_setRequestInstallMode) {
                return super.onTransact(code, data, reply, flags);
            }
            // A parcel whose leading token is not DESCRIPTOR throws here, before any argument is
            // read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_installStaging: {
                    Uri _arg0 = readTyped(data, Uri.CREATOR);
                    // Read in the proxy's write order: first the flagged Uri, then the client's
                    // binder.
                    IAppInstallerClient _arg1 = IAppInstallerClient.Stub.asInterface(data.readStrongBinder());
                    boolean _result = installStaging(_arg0, _arg1);
                    // Every case writes the exception header before its result, because the
                    // proxy's readException reads it first.
                    reply.writeNoException();
                    // Booleans go as int 1 or 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getFilePathFromSession: {
                    String _result = getFilePathFromSession(data.readInt());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_parsePackage: {
                    Bundle _result = parsePackage(data.readString());
                    reply.writeNoException();
                    // A null bundle goes as flag 0, and the proxy returns null for it.
                    writeTyped(reply, _result);
                    return true;
                }
                case TRANSACTION_checkApkRiskInfo: {
                    Bundle _result = checkApkRiskInfo(data.readString());
                    reply.writeNoException();
                    writeTyped(reply, _result);
                    return true;
                }
                case TRANSACTION_parsePackageIcon: {
                    // The bitmap is written into the reply with its pixels, flagged like any other
                    // parcelable.
                    Bitmap _result = parsePackageIcon(data.readString());
                    reply.writeNoException();
                    writeTyped(reply, _result);
                    return true;
                }
                case TRANSACTION_getSettingsProperty: {
                    int _result = getSettingsProperty(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_createSession: {
                    // The flagged params bundle is read here; it is null when the caller sent
                    // none.
                    int _result = createSession(readTyped(data, Bundle.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_writeSession: {
                    // Session id first, then path, in the order writeSession writes them.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _result = writeSession(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_commitSession: {
                    int _arg0 = data.readInt();
                    // Session id, then the flagged receiver.
                    IntentSender _arg1 = readTyped(data, IntentSender.CREATOR);
                    int _result = commitSession(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_abandonSession: {
                    // Void calls still write the exception header, so the proxy's readException
                    // passes.
                    abandonSession(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_installApp: {
                    String _arg0 = data.readString();
                    IntentSender _arg1 = readTyped(data, IntentSender.CREATOR);
                    Bundle _arg2 = readTyped(data, Bundle.CREATOR);
                    boolean _result = installApp(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_installExistingPackage: {
                    int _result = installExistingPackage(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setPermissionsResult: {
                    int _arg0 = data.readInt();
                    // Any nonzero int decodes as true.
                    boolean _arg1 = data.readInt() != 0;
                    setPermissionsResult(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearCacheApkAndSourceApk: {
                    Uri _arg0 = readTyped(data, Uri.CREATOR);
                    String _arg1 = data.readString();
                    clearCacheApkAndSourceApk(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uninstallApp: {
                    String _arg0 = data.readString();
                    // Both the receiver and params are flagged, so either may be null.
                    IntentSender _arg1 = readTyped(data, IntentSender.CREATOR);
                    Bundle _arg2 = readTyped(data, Bundle.CREATOR);
                    int _result = uninstallApp(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_commonInterface: {
                    String _arg0 = data.readString();
                    Bundle _arg1 = readTyped(data, Bundle.CREATOR);
                    // out parameter: a fresh bundle is filled by the implementation and sent back.
                    Bundle _arg2 = new Bundle();
                    // The implementation fills _arg2 in place, and its boolean return is sent
                    // separately.
                    boolean _result = commonInterface(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    // The out bundle follows the boolean and is never null here, so its flag is
                    // always 1.
                    writeTyped(reply, _arg2);
                    return true;
                }
                case TRANSACTION_setRequestInstallMode: {
                    // uid, then package name, then mode, in the order the proxy writes them.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    setRequestInstallMode(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of the same format: each method packs its arguments, transacts through call
         * and unpacks the reply, recycling both parcels.
         */
        private static class Proxy implements IAppInstaller {
            /**
             * The binder of the remote service; every call goes through it.
             */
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

            /** Sends the call and returns the reply positioned after the exception header. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // On success the reply belongs to the caller, who must recycle it; every proxy
                // method does so, either in finally or right after call.
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make a two-way call, so the thread blocks until the service replies.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the service sent in place of writeNoException, before
                    // any result is read.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is recycled here, since the caller never receives it.
                    reply.recycle();
                    throw e;
                } finally {
                    // The request parcel is recycled on every path, so callers must not use _data
                    // after call.
                    data.recycle();
                }
            }

            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                // Every request starts with the token that enforceInterface checks on the service
                // side.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public boolean installStaging(Uri packageUri, IAppInstallerClient client) throws RemoteException {
                Parcel _data = obtain();
                // The Uri is flagged, so null is allowed.
                writeTyped(_data, packageUri);
                // A null client is sent as a null binder.
                _data.writeStrongBinder(client != null ? client.asBinder() : null);
                Parcel _reply = call(TRANSACTION_installStaging, _data);
                try {
                    // Nonzero means true.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public String getFilePathFromSession(int sessionId) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(sessionId);
                Parcel _reply = call(TRANSACTION_getFilePathFromSession, _data);
                try {
                    // Null if the service returned a null string.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public Bundle parsePackage(String apkPath) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(apkPath);
                Parcel _reply = call(TRANSACTION_parsePackage, _data);
                try {
                    // Null when the service sent flag 0.
                    return readTyped(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public Bundle checkApkRiskInfo(String apkPath) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(apkPath);
                Parcel _reply = call(TRANSACTION_checkApkRiskInfo, _data);
                try {
                    return readTyped(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public Bitmap parsePackageIcon(String apkPath) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(apkPath);
                Parcel _reply = call(TRANSACTION_parsePackageIcon, _data);
                try {
                    return readTyped(_reply, Bitmap.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int getSettingsProperty(String name) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(name);
                Parcel _reply = call(TRANSACTION_getSettingsProperty, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int createSession(Bundle params) throws RemoteException {
                Parcel _data = obtain();
                writeTyped(_data, params);
                Parcel _reply = call(TRANSACTION_createSession, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int writeSession(int sessionId, String apkPath) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(sessionId);
                _data.writeString(apkPath);
                Parcel _reply = call(TRANSACTION_writeSession, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int commitSession(int sessionId, IntentSender statusReceiver) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(sessionId);
                // The receiver is flagged, so a null IntentSender arrives as null.
                writeTyped(_data, statusReceiver);
                Parcel _reply = call(TRANSACTION_commitSession, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void abandonSession(int sessionId) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(sessionId);
                // The reply holds only the exception header, so it is recycled at once, after
                // call's readException has passed.
                call(TRANSACTION_abandonSession, _data).recycle();
            }

            @Override
            public boolean installApp(String apkPath, IntentSender statusReceiver, Bundle params) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(apkPath);
                writeTyped(_data, statusReceiver);
                // Receiver first, then params, each flagged; this order must match onTransact's
                // reads.
                writeTyped(_data, params);
                Parcel _reply = call(TRANSACTION_installApp, _data);
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public int installExistingPackage(String packageName) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(packageName);
                Parcel _reply = call(TRANSACTION_installExistingPackage, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void setPermissionsResult(int sessionId, boolean accepted) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(sessionId);
                _data.writeInt(accepted ? 1 : 0);
                // Same pattern as abandonSession: nothing is left to read after the header.
                call(TRANSACTION_setPermissionsResult, _data).recycle();
            }

            @Override
            public void clearCacheApkAndSourceApk(Uri packageUri, String apkPath) throws RemoteException {
                Parcel _data = obtain();
                writeTyped(_data, packageUri);
                _data.writeString(apkPath);
                call(TRANSACTION_clearCacheApkAndSourceApk, _data).recycle();
            }

            @Override
            public int uninstallApp(String packageName, IntentSender statusReceiver, Bundle params) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(packageName);
                writeTyped(_data, statusReceiver);
                // Same order as installApp: name, then receiver, then params.
                writeTyped(_data, params);
                Parcel _reply = call(TRANSACTION_uninstallApp, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public boolean commonInterface(String method, Bundle args, Bundle reply) throws RemoteException {
                Parcel _data = obtain();
                _data.writeString(method);
                writeTyped(_data, args);
                Parcel _reply = call(TRANSACTION_commonInterface, _data);
                try {
                    // The boolean result is read before the out bundle, matching the service's
                    // write order.
                    boolean _result = _reply.readInt() != 0;
                    // The second int is the out bundle's flag. With a null reply argument, the
                    // bundle's bytes stay unread and go away with the recycled parcel.
                    if (_reply.readInt() != 0 && reply != null) {
                        // readFromParcel fills the caller's own bundle, so the results come back
                        // through the argument.
                        reply.readFromParcel(_reply);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void setRequestInstallMode(int uid, String packageName, int mode) throws RemoteException {
                Parcel _data = obtain();
                _data.writeInt(uid);
                _data.writeString(packageName);
                _data.writeInt(mode);
                call(TRANSACTION_setRequestInstallMode, _data).recycle();
            }
        }
    }
}
