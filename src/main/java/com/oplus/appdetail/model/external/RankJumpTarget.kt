/*
 * Defines one shared JumpTarget keyed 1008 and labelled J2.
 */
package com.oplus.appdetail.model.external

object RankJumpTarget : JumpTarget(key = "1008", label = "J2")
