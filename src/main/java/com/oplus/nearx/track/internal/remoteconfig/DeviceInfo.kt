/*
 * Parses a JSON array string into DeviceInfo records, one per element, logging instead of throwing
 * on unreadable input.
 */
package com.oplus.nearx.track.internal.remoteconfig

import androidx.annotation.Keep

import com.oplus.nearx.track.internal.utils.logger

import org.json.JSONArray

@Keep
data class DeviceInfo(val imei: String, val duid: String, val ouid: String, val customClientId: String) {

    companion object {
        fun fromJsonArray(jsonStr: String): List<DeviceInfo> {
            val list = mutableListOf<DeviceInfo>()
            runCatching {
                JSONArray(jsonStr).run {
                    // Entries are added as each element is read, so a failure part way returns
                    // those before it; a bad outer string returns an empty list.
                    for (i in 0 until length()) {
                        val obj = getJSONObject(i)
                        // optString yields an empty string for a missing key.
                        DeviceInfo(imei = obj.optString("imei"), duid = obj.optString("duid"), ouid = obj.optString("ouid"), customClientId = obj.optString("customClientId"))
                            .run {
                                list.add(this)
                            }
                    }
                }
            }.onFailure {
                logger.d(tag = "TrackExt", msg = it.toString())
            }
            return list
        }
    }
}
