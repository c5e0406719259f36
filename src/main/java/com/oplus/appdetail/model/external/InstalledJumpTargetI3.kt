/*
 * Defines one shared ModuleTag with module value 1009 and location I3.
 */
package com.oplus.appdetail.model.external

object InstalledJumpTargetI3 : ModuleTag(moduleValue = "1009", locationValue = "I3")
