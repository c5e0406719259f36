/*
 * Supplies a click handler for the install text. Once a tap passes passesClickThrottle, it reports
 * a view_detail card click merged with the page's stat map. When the view's context is an
 * Activity, it also opens the configurable dialog.
 */
package com.oplus.appdetail.modelv2.guide.presenter

import com.oplus.appdetail.modelv2.guide.helper.*
import android.app.Activity
import android.view.View
import com.oplus.appdetail.modelv2.guide.helper.GuideDataFetcher
import com.oplus.appdetail.modelv2.helper.StatReporter
import com.oplus.appdetail.modelv2.helper.passesClickThrottle
import com.oplus.appdetail.modelv2.riskDialog.DialogHelper
import app.stat.page.PageStatReporter

class InstallSpannablePresenter(private val dataFetcher:GuideDataFetcher) {
    val clickListener : (View) -> Unit = {
            view ->
        if(passesClickThrottle(view)){
            val map = mutableMapOf<String?, String?>()
            map.put("card_name", "view_detail")
            val dataMap = PageStatReporter.getPageStatMap(dataFetcher.getStatPageKey())
            // Added after card_name, so a card_name key in the page map overrides it.
            map.putAll(dataMap)
            StatReporter.reportStat1053(map,dataFetcher.jumpParam.extJumpTag)
            val activity = view.context
            if (activity is Activity) {
                DialogHelper.showConfigurableDialog(view, dataFetcher)
            }
        }
    }
}
