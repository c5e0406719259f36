/*
 * Uninstall state carrying the error code of a failed uninstall.
 */
package app.uninstall.state

data class UninstallFailed(val errorCode: Int): UninstallState()
