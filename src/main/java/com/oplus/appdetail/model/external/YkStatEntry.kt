/*
 * Declares a singleton ModuleTag stat entry built with "1000" and "YK".
 */
package com.oplus.appdetail.model.external

object YkStatEntry : ModuleTag("1000", "YK")
