/*
 * Sealed root of uninstall states, such as started, done, cancelled and failed.
 */
package app.uninstall.state

sealed class UninstallState
