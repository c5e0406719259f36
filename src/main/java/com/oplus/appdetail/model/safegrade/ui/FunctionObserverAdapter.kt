package com.oplus.appdetail.model.safegrade.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * A wrapper class that lets a Kotlin lambda be used as an Android [Observer].
 *
 * @param function A lambda function that takes a value of type [Any?] and returns [Unit].
 */
internal class FunctionObserverAdapter(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    /**
     * Every value, null included, is passed straight to the lambda without filtering or
     * deduplication.
     */
    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Returns the wrapped lambda function, as required by the [FunctionAdapter] interface.
     */
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Two adapters are considered equal if they wrap the **same lambda function**.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> &&
            other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Returns the hash code of the wrapped lambda function.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
