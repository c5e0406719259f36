/*
 * Defines one shared JumpTarget keyed 1009 and labelled I6.
 */
package com.oplus.appdetail.model.external

object InstalledJumpTargetI6 : JumpTarget(key = "1009", label = "I6")
