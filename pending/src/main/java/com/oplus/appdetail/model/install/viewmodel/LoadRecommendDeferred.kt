/*
 * Suspending wrapper returning loadRecommend's card layout for the jump parameters; awaited beside
 * the app query.
 */
package com.oplus.appdetail.model.install.viewmodel

import com.heytap.cdo.card.domain.dto.ViewLayerWrapDto
import com.oplus.appdetail.model.finish.ExtJumpParam2

internal suspend fun PkgInstallViewModel.loadRecommendDeferred(
  extJumpParam: ExtJumpParam2
): ViewLayerWrapDto {
  return loadRecommend(extJumpParam)
}
