/*
 * Forwards statistics to GuideDisplayInfo.performSimpleEvent, each function under a fixed pair of
 * category and event codes. The unload and page helpers build a fresh HashMap from their
 * arguments. reportStoreMode copies the caller's map and appends a store-mode flag. The
 * reportEventNNN functions pass the caller's map through unchanged.
 */
package app.stat

import app.display.GuideDisplayInfo
import featureflag.FeatureFlags

object PageEventReporter {
    // =========================卸载=========================
    fun reportUnloadStart(unloadPkg: String) {
        // A new map is built on each call, so no two reports share parameter state.
        val statMap = HashMap<String, String>()
        statMap["unload_p_k"] = unloadPkg
        GuideDisplayInfo.performSimpleEvent("10005", "1050", statMap)
    }

    fun reportUnloadEnd(unloadPkg: String) {
        val statMap = HashMap<String, String>()
        statMap["unload_p_k"] = unloadPkg
        GuideDisplayInfo.performSimpleEvent("10005", "1051", statMap)
    }


    // =========================卸载=========================END

    /**
     * 统计页面状态，无返回值
     */
    fun reportPageStatus(pageId: String, pageStatus: String) {
        val statMap = HashMap<String, String>()
        statMap["page_id"] = pageId
        statMap["page_status"] = pageStatus
        GuideDisplayInfo.performSimpleEvent("10006", "1040", statMap)
    }

    /**
     * This uses the same unload_p_k key as the unload start and end reports, but it is sent under
     * category 10006 instead of 10005.
     */
    fun reportPageUnload(unloadPkg: String) {
        val statMap = HashMap<String, String>()
        statMap["unload_p_k"] = unloadPkg
        GuideDisplayInfo.performSimpleEvent("10006", "1041", statMap)
    }

    fun reportStoreMode(statMap: Map<String, String>) {
        // The caller's entries are copied first. The is_store_mode flag is put afterward, so it
        // overrides any value the caller supplied under that key.
        val paramMap = LinkedHashMap<String, String>()
        paramMap.putAll(statMap)
        // The flag is read on each call, so a change in store mode shows up in the next report.
        paramMap["is_store_mode"] = if (FeatureFlags.isStoreMode) "1" else "0"
        GuideDisplayInfo.performSimpleEvent("10006", "1033", paramMap)
    }

    /**
     * The map is passed through unchanged, so the caller owns it and must not change it while the
     * report is in progress.
     */
    fun reportEvent1035(statMap: Map<String, String>) {
        GuideDisplayInfo.performSimpleEvent("10006", "1035", statMap)
    }

    fun reportEvent1034(statMap: Map<String, String>) {
        GuideDisplayInfo.performSimpleEvent("10006", "1034", statMap)
    }

    /**
     * Events 1042 to 1044 go under category 10005, while 1033 to 1035 go under 10006.
     */
    fun reportEvent1044(statMap: Map<String, String>) {
        GuideDisplayInfo.performSimpleEvent("10005", "1044", statMap)
    }

    fun reportEvent1043(statMap: Map<String, String>) {
        GuideDisplayInfo.performSimpleEvent("10005", "1043", statMap)
    }

    fun reportEvent1042(statMap: Map<String, String>) {
        GuideDisplayInfo.performSimpleEvent("10005", "1042", statMap)
    }

    /**
     * Events 228 to 231 all report under category 10002.
     */
    fun reportEvent231(statMap: Map<String, String>) {
        GuideDisplayInfo.performSimpleEvent("10002", "231", statMap)
    }

    fun reportEvent230(statMap: Map<String, String>) {
        GuideDisplayInfo.performSimpleEvent("10002", "230", statMap)
    }

    fun reportEvent228(statMap: Map<String, String>) {
        GuideDisplayInfo.performSimpleEvent("10002", "228", statMap)
    }

    fun reportEvent229(statMap: Map<String, String>) {
        GuideDisplayInfo.performSimpleEvent("10002", "229", statMap)
    }
}
