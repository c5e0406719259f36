/*
 * Sealed root whose key and label form the leading two parts of every JumpUrlBuilder key.
 */
package com.oplus.appdetail.model.external

sealed class JumpTarget(val key: String, val label: String)
