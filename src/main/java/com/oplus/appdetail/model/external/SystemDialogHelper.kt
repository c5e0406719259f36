/*
 * Shows an overlay alert that names a virtual app and its host app, and reports exposure and click
 * stats for it. showVirtualAppDialog picks a dark or light theme and tags the stat map with a
 * dialog type. It then builds and shows the dialog and launches an exposure report. The positive
 * button dismisses the dialog and launches a click report. Both reports are fire-and-forget
 * GlobalScope coroutines on the IO dispatcher, and both receive the same mutable map.
 */
package com.oplus.appdetail.model.external

import android.content.DialogInterface
import android.view.WindowManager
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.R
import app.dialog.AlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.stat.CdoStatManager
import app.ui.DarkModeUtil

object SystemDialogHelper {

    private fun reportClickStat(statMap: HashMap<String, String>): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            // This writes into the caller's map on a background thread; the earlier exposure
            // report holds the same map instance.
            statMap["btn_type"] = "6"
            CdoStatManager.performSimpleEvent(
                "10005",
                "1052",
                statMap
            )
        }
    }

    private fun reportExposeStat(statMap: HashMap<String, String>): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            CdoStatManager.performSimpleEvent(
                "10006",
                "1042",
                statMap
            )
        }
    }

    private fun onDialogButtonClick(
        statMap: HashMap<String, String>,
        dialogInterface: DialogInterface,
        which: Int
    ) {
        dialogInterface.dismiss()
        reportClickStat(statMap)
    }

    @JvmOverloads
    fun showVirtualAppDialog(statMap: HashMap<String, String>) {
        val context = AppUtil.getAppContext()
        val themeRes =
            if (DarkModeUtil.isDarkMode(context)) R.style.DialogThemeVirtualDgt_VirtualApp_Dark else R.style.DialogThemeVirtualDgt_VirtualApp
        val dialogContext = AlertDialogBuilder.createDialogContext(
            context,
            themeRes,
            R.style.DialogThemeVirtualApp_Light_ForcePlatform
        )
        // The tag is set before show, so both the exposure and the click report carry it.
        statMap["dialog_type"] = "3"
        com.garberex.appcompat.theme.b_2.i()
            .b(dialogContext)
        val builder = AlertDialogBuilder(dialogContext)
        builder.setTitle(R.string.dialog_virtual_app_title)
        // The host and virtual app names are read from the stat map and filled into the message in
        // that order.
        builder.setMessage(context.getString(R.string.dialog_virtual_app_message, statMap["host_app"], statMap["virtual_app"]))
        builder.setPositiveButton(R.string.dialog_virtual_app_confirm) { di, which ->
            onDialogButtonClick(statMap, di, which)
        }
        // shown from the application context, so it needs an overlay window
        builder.setWindowType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)

        builder.show()
        // The exposure report is launched only after show returns, so it runs only if showing did
        // not throw.
        reportExposeStat(statMap)
    }
}
