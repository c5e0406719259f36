package com.oplus.appdetail.model.external

/**
 * A jump target named by its module value (the key) and its location value (the label), as the
 * stat entries (U1, U3, C1, C3, I1...) declare them.
 */
open class ModuleTag(moduleValue: String, locationValue: String) : JumpTarget(moduleValue, locationValue)
