package com.oplus.appdetail.model.patch

/**
 * A singleton, so progress detail cannot be carried in this state.
 */
object PatchRunning : PatchState()
