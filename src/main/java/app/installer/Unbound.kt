/*
 * Stateless singleton ServiceState variant with no body or fields.
 */
package app.installer

object Unbound : ServiceState()
