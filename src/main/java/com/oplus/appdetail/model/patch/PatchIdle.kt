package com.oplus.appdetail.model.patch

/**
 * A shared singleton, so the idle state keeps no per-run data.
 */
object PatchIdle : PatchState()
