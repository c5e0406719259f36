/*
 * Object of the JumpTarget hierarchy fixing the key and label for install-module keys.
 */
package com.oplus.appdetail.model.external

object InstallModuleTag: JumpTarget("1008", "J1")
