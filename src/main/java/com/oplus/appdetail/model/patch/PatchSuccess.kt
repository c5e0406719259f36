/*
 * Singleton PatchResult for a successful patch; it carries no data.
 */
package com.oplus.appdetail.model.patch

object PatchSuccess : PatchResult()
