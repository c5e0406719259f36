package com.oplus.appdetail.model.external

/**
 * Module 1008 at location "J2"; no other shown target uses 1008.
 */
object RankJumpTarget : ModuleTag(moduleValue = "1008", locationValue = "J2")
