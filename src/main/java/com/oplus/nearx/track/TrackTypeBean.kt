/*
 * Pairs a track type code with a system property, empty by default.
 */
package com.oplus.nearx.track

data class TrackTypeBean(val trackType: Int, val systemProperty: String = "")
