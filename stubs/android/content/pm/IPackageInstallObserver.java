// Stand-in for the platform's hidden install-result callback android.content.pm.IPackageInstallObserver
// (an AIDL interface dropped from the current platform; the update SDK still reports through it).
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    /**
     * Unlike an AIDL-generated stub, it has no descriptor, asInterface or onTransact.
     */
    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
