/*
 * Declares a singleton JumpTarget stat entry built with "1012" and "C4".
 */
package com.oplus.appdetail.model.external

object C4StatEntry : JumpTarget("1012", "C4")
