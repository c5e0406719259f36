/*
 * Starts suspend lambdas on the calling thread without going through a dispatcher, and runs a
 * block inside a ScopeCoroutine, returning either its value or COROUTINE_SUSPENDED. Each start
 * function wraps the completion with probeCoroutineCreated and calls the lambda directly. A value
 * returned, or an exception thrown, during that first call is handed to the wrapped completion; a
 * suspended call is left for the lambda to resume later. The Undispatched variants install the
 * completion context's thread-context elements for the call and restore them in a finally block;
 * the Direct variants skip that. runUndispatched and runUndispatchedWithTimeout pass the outcome
 * to makeCompletingOnce and turn the resulting state into a return value or a thrown cause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine.support

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

internal fun <T> (suspend () -> T).startUndispatched(completion: Continuation<T>) {
  val coroutine = probeCoroutineCreated(completion)
  var result: Any? = null
  try {
    val context = completion.context
    val oldValue = updateThreadContext(context, null)
    try {
      // On the JVM a suspend () -> T is also a Function1 that takes the continuation and returns
      // either the value or COROUTINE_SUSPENDED.
      result = (this as Function1<Continuation<T>, T>).invoke(coroutine)
    } finally {
      // Restoring in finally puts the thread's previous context back even when the block throws,
      // before that failure is delivered below.
      restoreThreadContext(context, oldValue)
    }
  } catch (e: Throwable) {
    coroutine.resumeWith(Result.failure(e))
    return
  }
  // A suspended block resumes the coroutine itself later, so resuming here too would complete it
  // twice.
  if (result !== COROUTINE_SUSPENDED)
    coroutine.resumeWith(Result.success(result as T))
}

internal fun <R, T> (suspend R.() -> T).startUndispatchedWithReceiver(
  receiver: R,
  completion: Continuation<T>
) {
  val coroutine = probeCoroutineCreated(completion)
  var result: Any? = null
  try {
    val context = completion.context
    val oldValue = updateThreadContext(context, null)
    try {
      result = (this as Function2<R, Continuation<T>, T>).invoke(receiver, coroutine)
    } finally {
      restoreThreadContext(context, oldValue)
    }
  } catch (e: Throwable) {
    coroutine.resumeWith(Result.failure(e))
    return
  }
  if (result !== COROUTINE_SUSPENDED)
    coroutine.resumeWith(Result.success(result as T))
}

/**
 * Same flow as startUndispatched, but the block runs with whatever thread context is already
 * current.
 */
internal fun <T> (suspend () -> T).startDirect(completion: Continuation<T>) {
  val coroutine = probeCoroutineCreated(completion)
  var result: Any? = null
  try {
    result = (this as Function1<Continuation<T>, T>).invoke(coroutine)
  } catch (e: Throwable) {
    coroutine.resumeWith(Result.failure(e))
    return
  }
  if (result !== COROUTINE_SUSPENDED)
    coroutine.resumeWith(Result.success(result as T))
}

internal fun <R, T> (suspend R.() -> T).startDirectWithReceiver(
  receiver: R,
  completion: Continuation<T>
) {
  val coroutine = probeCoroutineCreated(completion)
  var result: Any? = null
  try {
    result = (this as Function2<R, Continuation<T>, T>).invoke(receiver, coroutine)
  } catch (e: Throwable) {
    coroutine.resumeWith(Result.failure(e))
    return
  }
  if (result !== COROUTINE_SUSPENDED)
    coroutine.resumeWith(Result.success(result as T))
}

/**
 * The scope itself is passed as the block's continuation, so a later resume completes the scope
 * rather than a separate coroutine.
 */
public fun <T, R> runUndispatched(scope: ScopeCoroutine<in T>, receiver: R, block: suspend R.() -> T): Any? {
  var result: Any? = null
  try {
    result = (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, scope)
  } catch (e: Throwable) {
    // Wrapping the throw lets a failure go through makeCompletingOnce like a normal result, so
    // children are still waited for.
    result = CompletedExceptionally(e)
  }
  if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
  val state = scope.makeCompletingOnce(result)
  // COMPLETING_WAITING_CHILDREN means children are still running, so the caller must suspend until
  // the scope finishes.
  return if (state === COMPLETING_WAITING_CHILDREN) COROUTINE_SUSPENDED
  else if (state is CompletedExceptionally) {
    throw state.cause
  } else state.unboxState()
}

public fun <T, R> runUndispatchedWithTimeout(
  scope: ScopeCoroutine<in T>,
  receiver: R,
  block: suspend R.() -> T
): Any? {
  var result: Any? = null
  try {
    result = (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, scope)
  } catch (e: Throwable) {
    result = CompletedExceptionally(e)
  }
  if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
  val state = scope.makeCompletingOnce(result)
  return if (state === COMPLETING_WAITING_CHILDREN) COROUTINE_SUSPENDED
  else if (state is CompletedExceptionally) {
    val exception = state.cause
    // A timeout of this very scope is not rethrown; the block's own result is returned instead
    if (exception is TimeoutCancellationException && exception.coroutine === scope) {
      // When the scope timed out but the block had already thrown its own exception, that
      // exception is rethrown; otherwise the block's returned value is passed back instead of the
      // timeout.
      if(result is CompletedExceptionally) throw result.cause
      result
    } else {
      throw exception
    }
  } else state.unboxState()
}
