/*
 * Flattens a JumpLaunchState into one string map: the track parameters are written first, then the
 * fixed ext_ keys, the track id and the source.
 */
package stat

import com.oplus.appdetail.model.finish.JumpLaunchState

/**
 * Statistics fields that describe the app an install page is about (the page's launch
 * parameters), added to the page's own stat map.
 */
object StatExtUtil {

    @JvmStatic
    fun buildExtJumpParams(state: JumpLaunchState): Map<String, String> {
        val map = HashMap<String, String>()
        // Track params go in first, so a fixed key below with the same name overwrites them.
        state.getTrackParam().fillStatMap(map)
        val ext = state.getExtParam()
        // Null values become empty strings, so each of these keys is always present.
        map["ext_p_k"] = ext.getPkgName() ?: ""
        map["ext_app_name"] = ext.getAppName() ?: ""
        map["ext_ver_code"] = ext.getAppVersionCode() ?: ""
        map["ext_ver_name"] = ext.getAppVersionName() ?: ""
        map["channel_pkg"] = ext.getChannelPkg() ?: ""
        map["install_track_id"] = state.getTrackId()
        map["source"] = state.getSource() ?: ""
        return map
    }
}
