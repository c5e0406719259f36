/*
 * Declares a singleton ModuleTag stat entry built with "1012" and "C3".
 */
package com.oplus.appdetail.model.external

object C3StatEntry : ModuleTag("1012", "C3")
