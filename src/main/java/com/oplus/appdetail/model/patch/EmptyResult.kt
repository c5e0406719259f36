/*
 * Singleton PatchResult subtype that carries no data.
 */
package com.oplus.appdetail.model.patch

object EmptyResult : PatchResult()
