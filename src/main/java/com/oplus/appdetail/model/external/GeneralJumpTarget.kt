/*
 * Defines one shared ModuleTag with module value 1000 and location YG.
 */
package com.oplus.appdetail.model.external

object GeneralJumpTarget : ModuleTag(moduleValue = "1000", locationValue = "YG")
