/*
 * Object of the JumpTarget hierarchy fixing the key and label for download-module keys.
 */
package com.oplus.appdetail.model.external

object DownloadModuleTag : JumpTarget("1000", "YH")
