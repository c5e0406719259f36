/*
 * Stateless singleton ServiceState variant with an empty body and no data.
 */
package app.installer

object Binding : ServiceState() {
}
