/*
 * Declares a singleton JumpTarget stat entry built with "1010" and "U2".
 */
package com.oplus.appdetail.model.external

object U2StatEntry : JumpTarget("1010", "U2")
