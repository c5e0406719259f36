/*
 * Two-string callback that Kotlin lambdas can implement directly.
 */
package app.process

fun interface StringPairCallback {
    fun accept(str: String, str2: String)
}
