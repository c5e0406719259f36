package com.oplus.appdetail.model.patch

/**
 * A shared singleton, so the cancelled state keeps no per-run data.
 */
object PatchCanceled : PatchState()
