/*
 * Singleton PatchState for a failed patch step; it carries no data.
 */
package com.oplus.appdetail.model.patch

object PatchFailed : PatchState()
