/*
 * Defines the shared JumpTarget keyed 1009 and labelled I2, which jumpExternalWithTag uses for
 * page 1009.
 */
package com.oplus.appdetail.model.external

object InstalledJumpTargetI2 : JumpTarget(key = "1009", label = "I2")
