/*
 * Defines one shared ModuleTag with module value 1000 and location YF.
 */
package com.oplus.appdetail.model.external

object FeaturedJumpTarget : ModuleTag(moduleValue = "1000", locationValue = "YF")
