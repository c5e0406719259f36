// Stand-in for the maker's game-mode service listener interface (com.oplus.cosa.exported,
// an AIDL interface of the maker's OS). Only the calls the app makes: the two events and the Stub.
package com.oplus.cosa.exported;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICOSAGameModeListener extends IInterface {

    void enterGameMode(String sceneMode) throws RemoteException;

    void exitGameMode(String sceneMode) throws RemoteException;

    abstract class Stub extends Binder implements ICOSAGameModeListener {

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The listener behind a binder handed over in-process (this stand-in has no remote side). */
        public static ICOSAGameModeListener asInterface(IBinder binder) {
            return binder instanceof ICOSAGameModeListener ? (ICOSAGameModeListener) binder : null;
        }
    }
}
