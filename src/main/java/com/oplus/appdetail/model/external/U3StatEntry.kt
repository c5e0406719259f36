/*
 * Declares a singleton ModuleTag stat entry built with "1010" and "U3".
 */
package com.oplus.appdetail.model.external

object U3StatEntry : ModuleTag("1010", "U3")
