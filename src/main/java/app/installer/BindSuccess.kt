/*
 * ServiceState variant pairing a bound IAppInstaller interface with its ServiceConnection.
 */
package app.installer

import android.content.ServiceConnection
import com.android.packageinstaller.oplus.aidl.IAppInstaller

data class BindSuccess(
    val installer: IAppInstaller,
    val connection: ServiceConnection
) : ServiceState()
