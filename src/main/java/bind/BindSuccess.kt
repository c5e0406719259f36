package bind

import android.content.ServiceConnection
import android.os.IBinder

/**
 * The scan service is bound: [binder] is its Messenger binder, [connection] is kept to unbind.
 */
data class BindSuccess(
    val binder: IBinder,
    val connection: ServiceConnection
) : BindState()
