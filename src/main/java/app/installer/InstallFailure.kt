/*
 * OperationResult variant with an optional throwable; compared by identity, not data.
 */
package app.installer

class InstallFailure(
    val throwable: Throwable? = null,
) : OperationResult()
