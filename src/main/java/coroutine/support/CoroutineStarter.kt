/*
 * Starts coroutines through their dispatcher in cancellable mode. Each function intercepts a
 * continuation, so it runs on the context's dispatcher, and resumes it with Unit. Any exception
 * thrown while starting is delivered to a completion as a failure and then rethrown to the caller.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package coroutine.support

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

// Resumes the continuation with the failure and rethrows it
private fun Continuation<*>.resumeWithException(e: Throwable): Nothing {
  resumeWith(Result.failure(e))
  // Rethrowing after the failed resume means the starter's caller sees the error as well as the
  // completion.
  throw e
}

/**
 * The failure goes to failureCompletion, not to the continuation being started.
 */
fun Continuation<Unit>.startCoroutineCancellable(failureCompletion: Continuation<*>) =
    try {
      intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
      failureCompletion.resumeWithException(e)
    }

@InternalCoroutinesApi
fun <T> (suspend () -> T).startCoroutine(
  completion: Continuation<T>
) = try {
  createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
} catch (e: Throwable) {
  completion.resumeWithException(e)
}

internal fun <R, T> (suspend R.() -> T).startCoroutineWithReceiver(
  receiver: R,
  completion: Continuation<T>,
  onCancellation: ((cause: Throwable) -> Unit)? = null
) {
  try {
    // onCancellation is passed unchanged to resumeCancellableWith.
    createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
  } catch (e: Throwable) {
    completion.resumeWithException(e)
  }
}
