/*
 * Works as a trampoline. It reads the host and virtual app names from the launching intent, passes
 * them to the overlay dialog helper, and finishes at once. The dialog uses the application
 * context, so it outlives this activity.
 */
package com.oplus.appdetail.model.external

import android.os.Bundle
import com.oplus.appdetail.base.activity.BaseActivity

class VirtualAppActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val statMap = HashMap<String, String>()
        // orEmpty turns a missing extra into an empty string, so the dialog message never shows
        // "null".
        val hostApp: String = intent.getStringExtra("host_app").orEmpty()
        statMap["host_app"] = hostApp
        val virtualApp: String = intent.getStringExtra("virtual_app").orEmpty()
        statMap["virtual_app"] = virtualApp
        SystemDialogHelper.showVirtualAppDialog(statMap)
        finish()
    }
}
