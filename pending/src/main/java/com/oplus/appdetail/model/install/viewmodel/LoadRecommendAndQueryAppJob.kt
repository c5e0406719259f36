/*
 * Loads recommendation cards and queries the package concurrently, records whether it is a game,
 * then shows the cards.
 */
package com.oplus.appdetail.model.install.viewmodel

import com.oplus.appdetail.model.finish.ExtJumpParam2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import app.common.util.AppLog

internal suspend fun CoroutineScope.loadRecommendAndQueryAppJob(
  model: PkgInstallViewModel,
  extJumpParam: ExtJumpParam2
) {
  // A throwable from either call is logged rather than rethrown, and the cards are then not shown.
  try {
    val recommendDeferred = async { model.loadRecommendDeferred(extJumpParam) }
    val queryAppDeferred = async { model.queryAppDeferred(extJumpParam) }
    val cardsDto = recommendDeferred.await()
    val isGameType = queryAppDeferred.await()
    model.setGameType(isGameType)
    AppLog.info("appdetail_install", "isGameType=${model.isReady}")
    model.showRecommend(cardsDto)
  } catch (throwable: Throwable) {
    AppLog.error("appdetail_install", "$throwable")
  }
}
