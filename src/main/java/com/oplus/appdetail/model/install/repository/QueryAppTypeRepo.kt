/*
 * Answers whether a package is a game and turns the callback-based PkgTypeInfoTransaction into a
 * suspending call. request resumes false at once when jumping to the game space is unsupported or
 * the name is null or empty. Otherwise it uses the in-memory cache when allowed, or starts a
 * transaction whose callback resumes the coroutine. Only preRequest writes to the cache, and only
 * clearCache empties it.
 */
package com.oplus.appdetail.model.install.repository

import app.common.util.AppLog
import app.router.CdoRouter
import com.oplus.appdetail.model.install.util.GameSpaceJumpHelper
import com.heytap.game.open.domain.pkgtype.PkgTypeInfoRes
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import network.LegacyResultCallback
import network.SchedulerProvider
import network.TransactionExecutor
import kotlin.coroutines.resume

object QueryAppTypeRepo {

    private const val TAG = "QueryAppTypeRepo"

    private val cache = mutableMapOf<String, Boolean>()

    /**
     * Returns true only after it has resumed cont with the cached value. On false, cont has not
     * been touched and the caller must still resume it.
     */
    private fun tryLoadFromCache(pkgName: String, cont: CancellableContinuation<Boolean>): Boolean {
        if (cache.isEmpty()) return false

        val isGame = cache[pkgName]
        return if(isGame != null) {
            cont.resume(isGame)
            AppLog.info(TAG, "loadFromCache pkgName=$pkgName, isGame=$isGame")
            return true
        } else {
            false
        }
    }

    private fun putCache(pkgName: String, isGame: Boolean) {
        AppLog.debug(TAG, "putCache pkgName=$pkgName, isGame=$isGame")
        cache[pkgName] = isGame
    }

    private fun startTransactionRequest(pkgName: String, cont: CancellableContinuation<Boolean>) {
        // If either service is missing from the router, the caller gets false rather than an
        // error.
        val transactionExecutor = CdoRouter.getService(TransactionExecutor::class.java)
        val schedulerProvider = CdoRouter.getService(SchedulerProvider::class.java)

        if (transactionExecutor != null && schedulerProvider != null) {
            val pkgTypeInfoReq = PkgTypeInfoTransaction(pkgName)

            // The listener is attached before the transaction starts, so the result reaches this
            // continuation.
            pkgTypeInfoReq.setListener(RealRequestCallback(cont, pkgName))

            // On cancellation, the transaction is stopped and the listener is detached, so the
            // callback no longer reaches this continuation.
            cont.invokeOnCancellation {
                transactionExecutor.cancel(pkgTypeInfoReq)
                pkgTypeInfoReq.setListener(null)
            }

            transactionExecutor.startTransaction(pkgTypeInfoReq, schedulerProvider.io())
        } else {
            AppLog.info(TAG, "request, not start transaction, return false")
            cont.resume(false)
        }
    }

    fun clearCache() {
        cache.clear()
    }

    /**
     * 预请求接口
     */
    suspend fun preRequest(pkgName: String?) {
        AppLog.info(TAG, "preRequest pkgName=$pkgName")
        if (pkgName.isNullOrEmpty()) {
            return
        }

        try {
            // This bypasses any cached entry. Because failures and the unsupported case resume
            // false instead of throwing, a false produced that way is cached too.
            val isGame = request(pkgName, useCache = false)
            putCache(pkgName, isGame)
        } catch (e: Throwable) {
            AppLog.error(TAG, "preRequest error=$e")
        }
    }

    suspend fun request(pkgName: String?, useCache: Boolean = true): Boolean {
        return suspendCancellableCoroutine { cont ->
            AppLog.debug(TAG, "request start")
            if ( GameSpaceJumpHelper.isSupportJumpSpace() && !pkgName.isNullOrEmpty() ) {
                // A cache hit resumes the coroutine immediately. An empty cache or a missing key
                // falls through to a new network request.
                if (useCache && tryLoadFromCache(pkgName, cont)) {
                    AppLog.info(TAG, "load from cache, return")
                } else {
                    startTransactionRequest(pkgName, cont)
                }
            } else {
                cont.resume(false)
            }
        }
    }

    /**
     * Maps the transaction outcome onto the continuation. A failure, a null response or an empty
     * list gives false. Otherwise only the first entry's type is checked, and any further entries
     * are ignored.
     */
    class RealRequestCallback(
            private val cont: CancellableContinuation<Boolean>,
            private val pkgName: String
    ) : LegacyResultCallback<PkgTypeInfoRes> {
        override fun onFailure(code: Int, subCode: Int, extra: Int, failedReason: Any?) {
            AppLog.info(TAG, "realRequest onTransactionFailed, failedReason=$failedReason")
            cont.resume(false)
        }

        override fun onSuccess(code: Int, subCode: Int, extra: Int, result: PkgTypeInfoRes?) {
            val dtos = result?.pkgTypeInfoDtos

            if (dtos.isNullOrEmpty()) {
                AppLog.info(TAG, "realRequest, pkgTypeInfoDtos isNullOrEmpty")
                cont.resume(false)
            } else {
                // type为8时表示游戏
                val isGame = dtos[0]?.type == 8
                AppLog.info(TAG, "realRequest pkgName=$pkgName, isGame=${isGame}")
                cont.resume(isGame)
            }
        }
    }
}
