/*
 * Stateless singleton ServiceState variant, so one shared instance serves all uses.
 */
package app.installer

object BindFailed : ServiceState()
