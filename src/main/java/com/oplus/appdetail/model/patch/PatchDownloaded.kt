package com.oplus.appdetail.model.patch

/**
 * A singleton, so the downloaded file's path is not carried in this state.
 */
object PatchDownloaded : PatchState()
