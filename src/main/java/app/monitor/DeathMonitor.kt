/*
 * Links a death recipient to the binder on construction so the notifier hears when the remote
 * process dies, then unlinks it on the main looper ten seconds later. A null binder makes both
 * steps do nothing.
 */
package app.monitor

import android.os.Handler
import android.os.IBinder
import android.os.Looper

class DeathMonitor(
    private val binder: IBinder?,
    private val notifier: Notifier?
) {
    // Declared before init so it is set when register() links it
    private val deathRecipient = IBinder.DeathRecipient {
        notifyDeath(notifier)
    }

    init {
        register()
    }

    private fun notifyDeath(notifier: Notifier?) {
        notifier?.report("processMonitor", "process death")
    }

    private fun register() {
        binder?.linkToDeath(deathRecipient, 0)
        Handler(Looper.getMainLooper()).postDelayed({ unregister(this) }, 10000)
    }

    private fun unregister(deathMonitor: DeathMonitor) {
        deathMonitor.binder?.unlinkToDeath(deathMonitor.deathRecipient, 0)
    }
}
