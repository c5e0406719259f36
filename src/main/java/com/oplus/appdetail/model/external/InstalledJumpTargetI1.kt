/*
 * Defines one shared ModuleTag with module value 1009 and location I1.
 */
package com.oplus.appdetail.model.external

object InstalledJumpTargetI1 : ModuleTag(moduleValue = "1009", locationValue = "I1")
