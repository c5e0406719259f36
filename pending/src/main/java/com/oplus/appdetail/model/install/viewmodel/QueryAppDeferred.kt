/*
 * Queries by package name; its result becomes the model's game-type flag.
 */
package com.oplus.appdetail.model.install.viewmodel

import com.oplus.appdetail.model.finish.ExtJumpParam2

internal suspend fun PkgInstallViewModel.queryAppDeferred(extJumpParam: ExtJumpParam2): Boolean {
  return queryApp(extJumpParam.pkgName)
}
