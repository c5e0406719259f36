/*
 * Sealed root of the retain and uninstall outcome types.
 */
package app.installer

sealed class ActionResult
