/*
 * ActionResult variant holding only an optional throwable; compared by identity.
 */
package app.installer

class UninstallFailure(
    val throwable: Throwable? = null,
) : ActionResult()
