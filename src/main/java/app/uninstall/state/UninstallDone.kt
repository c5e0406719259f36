/*
 * Singleton uninstall state marking a finished uninstall.
 */
package app.uninstall.state

object UninstallDone: UninstallState()
