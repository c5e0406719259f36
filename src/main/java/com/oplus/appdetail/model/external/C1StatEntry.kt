/*
 * Declares a singleton ModuleTag stat entry built with "1012" and "C1".
 */
package com.oplus.appdetail.model.external

object C1StatEntry : ModuleTag("1012", "C1")
