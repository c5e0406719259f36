/*
 * Counts monitor reports per key as JSON strings kept through the SdkManager callback, and judges
 * health from those counts. CounterListener is given to all three monitors built here. It raises a
 * key's num on each report and forwards crashMonitor values to the listener. isHealthy reads the
 * counts back through parseNum.
 */
package app.rhea

import android.content.Context
import android.os.IBinder
import app.monitor.CrashMonitor
import app.monitor.DeathMonitor
import app.monitor.Notifier
import app.monitor.NotifierHolder
import app.prefs2.Logger2
import org.json.JSONObject
import sdk.core.SdkManager

internal class RheaController(hera: SdkManager?) {
	private var context: Context? = null
	private var binder: IBinder? = null
	private var listener: MonitorCallback? = null
	private var hera: SdkManager? = null

	private var callback: Notifier = CounterListener(hera,this)
	private var monitorStore = CrashMonitor(context,callback)
	private var binderConnector = DeathMonitor(binder,callback)
	private var reporter = NotifierHolder(callback)

	init {
		this.hera = hera
	}
	companion object

	/**
	 * Yields -1 for null input, unparsable JSON or a num that is not an Int; otherwise it returns
	 * num, so a value whose num is 3 yields 3.
	 */
	private fun parseNum(json: String?): Int {
		if (json == null) {
			return -1
		}
		var num = -1
		try {
			num = if (JSONObject(json)["num"] == null) {
				0
			} else {
				JSONObject(json)["num"] as Int
			}
		} catch (e: Throwable) {
			Logger2.log("RheaController", e.stackTraceToString())
		}
		return num
	}
	/**
	 * 通知回调
	 */
	private fun notifyListener(key: String?) {
		listener?.onResult(key)
	}

	/**
	 * True once any of the three counts reaches 3, checked in the order crash, process, then sdk;
	 * missing or unreadable entries count as -1.
	 */
	fun isHealthy(): Boolean {
		var isLegal = false
		var num: Int
		try {
			num = parseNum(hera?.callback?.getValue("crashMonitor"))
			if (num >= 3){
				return true
			}
			num = parseNum(hera?.callback?.getValue("processMonitor"))
			if (num >= 3){
				return true
			}
			num = parseNum(hera?.callback?.getValue("sdkMonitor"))
			isLegal = num >= 3
		} catch (e: Throwable) {
		}
		return isLegal
	}

	class CounterListener(private val sdkManager: SdkManager?, private val controller: RheaController) :
		Notifier {
		/**
		 * A stored num of 2 is rewritten as num 3 together with the new value. If the key holds no
		 * readable integer num, the exception is only logged and nothing is written.
		 */
		override fun report(key: String, value: String) {
			try {
				val currentCount =
					JSONObject(sdkManager?.callback?.getValue(key))["num"] as Int
				sdkManager?.callback?.putValue(
					key,
					JSONObject().apply {
						put("value", value)
						put("num", currentCount + 1)
					}.toString()
				)
				if (key == "crashMonitor") {
					controller.notifyListener(value)
				}
			} catch (e: Throwable) {
				Logger2.log("RheaController", e.stackTraceToString())
			}
		}
	}
}
