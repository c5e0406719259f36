/*
 * Declares a singleton ModuleTag stat entry built with "1010" and "U1".
 */
package com.oplus.appdetail.model.external

object U1StatEntry : ModuleTag("1010", "U1")
