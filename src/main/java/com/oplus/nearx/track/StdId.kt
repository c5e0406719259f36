/*
 * Pairs a duid and an ouid; either may be null.
 */
package com.oplus.nearx.track

data class StdId(val duid: String?, val ouid: String?)
