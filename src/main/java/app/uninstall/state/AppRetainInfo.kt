/*
 * Carries the retention hint text, dialog message and total app size.
 */
package app.uninstall.state

data class AppRetainInfo(val bottomRetainHint: String, val retainDialogMsg: String, val appTotalSize: Long)
