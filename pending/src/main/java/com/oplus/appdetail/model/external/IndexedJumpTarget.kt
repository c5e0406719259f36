package com.oplus.appdetail.model.external

/**
 * Location is Y plus the index, so 3 gives "Y3".
 */
class IndexedJumpTarget(value: Int) : ModuleTag(moduleValue = "1000", locationValue = "Y$value")
