/*
 * Sends simple stat events after merging the common fields recorded for a jump tag into the
 * caller's map. Every method follows the same three steps and differs only in the category and
 * event id it passes to CdoStatManager. reportStat1029 is the only one using a different category.
 */
package com.oplus.appdetail.modelv2.helper

import app.stat.CdoStatManager

object StatReporter {

    fun reportStat1053(
        stat: MutableMap<String?, String?>,
        extJumpTag: String?
    ) {
        val commonStatMapByTag = CdoStatManager.getCommonStatMapByTag(extJumpTag)
        // putAll writes into the caller's own map, so the common fields stay in it after the call
        // and overwrite any caller entries with the same keys.
        stat.putAll(commonStatMapByTag)
        CdoStatManager.performSimpleEvent("10005", "1053", stat)
    }

    fun reportStat1030(
        statMap: MutableMap<String?, String?>,
        extJumpTag: String?
    ) {
        val commonStatMapByTag = CdoStatManager.getCommonStatMapByTag(extJumpTag)
        statMap.putAll(commonStatMapByTag)
        CdoStatManager.performSimpleEvent("10005", "1030", statMap)
    }


    fun reportStat1035(
        statMap: MutableMap<String?, String?>,
        extJumpTag: String?
    ) {
        val commonStatMapByTag = CdoStatManager.getCommonStatMapByTag(extJumpTag)
        statMap.putAll(commonStatMapByTag)
        CdoStatManager.performSimpleEvent("10005", "1035", statMap)
    }
    fun reportStat1036(
        statMap: MutableMap<String?, String?>,
        extJumpTag: String?
    ) {
        val commonStatMapByTag = CdoStatManager.getCommonStatMapByTag(extJumpTag)
        statMap.putAll(commonStatMapByTag)
        CdoStatManager.performSimpleEvent("10005", "1036", statMap)
    }
    fun reportStat1029(
        statMap: MutableMap<String?, String?>,
        extJumpTag: String?
    ) {
        val commonStatMapByTag = CdoStatManager.getCommonStatMapByTag(extJumpTag)
        statMap.putAll(commonStatMapByTag)
        CdoStatManager.performSimpleEvent("10006", "1029", statMap)
    }

}
