/*
 * Builds a JumpTarget stat entry whose code is "Y" plus the id; for example, id 3 gives "Y3".
 */
package com.oplus.appdetail.model.external

class YStatEntry(id: Int) : JumpTarget("1012", "Y$id")
