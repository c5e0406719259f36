/*
 * Builds a JumpTarget keyed 1000 and labelled Y plus the number, so 3 gives Y3.
 */
package com.oplus.appdetail.model.external

class IndexedJumpTarget(value: Int) : JumpTarget(key = "1000", label = "Y$value")
