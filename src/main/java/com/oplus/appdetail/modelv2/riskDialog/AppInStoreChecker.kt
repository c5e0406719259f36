/*
 * Matches a user-entered app name through AppNameMatchRepository and reports each MatchResult to a
 * callback. The work runs in a coroutine launched in the caller's scope, and every result,
 * including errors, is delivered on the main dispatcher. A missing scope or a blank name is
 * reported as ErrorMatchResult right away, without starting the coroutine.
 */
package com.oplus.appdetail.modelv2.riskDialog

import app.common.util.AppLog
import com.oplus.appdetail.model.guide.repository.netrequest.AppNameMatchRepository
import com.oplus.appdetail.model.guide.repository.netrequest.ErrorMatchResult
import com.oplus.appdetail.model.guide.repository.netrequest.MatchResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch

/**
 * 根据输入的App名称校验是否存在应用市场
 */
class AppInStoreChecker {


    fun checkAppInStore(
        scope: CoroutineScope?,
        inputAppName: String?,
        onState: (matchResult: MatchResult) -> Unit,
    ) {
        // The early ErrorMatchResult is delivered synchronously on the caller's thread, so callers
        // always get exactly one error state for invalid input.
        if (null == scope || null == inputAppName || inputAppName.isBlank()) {
            AppLog.warn(TAG, "checkAppInStore: scope or inputAppName is null, skip")
            onState(ErrorMatchResult)
            return
        }
        // A new repository is created on every call.
        scope.launch {
            AppNameMatchRepository().startMatch(inputAppName)
                .catch { e ->
                    AppLog.error(TAG, "checkAppInStore error:$e")
                    // The catch block runs in the collecting coroutine's context, so it switches
                    // to Main to match how normal results are delivered.
                    withContext(Dispatchers.Main) {
                        onState(ErrorMatchResult)
                    }
                }.collect { state ->
                    withContext(Dispatchers.Main) {
                        onState(state)
                    }
                }
        }

    }


    companion object {
        private const val TAG = "AppInStoreChecker"
    }
}
