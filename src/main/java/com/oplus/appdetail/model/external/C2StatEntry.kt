/*
 * Declares a singleton JumpTarget stat entry built with "1012" and "C2".
 */
package com.oplus.appdetail.model.external

object C2StatEntry : JumpTarget("1012", "C2")
