/*
 * Sealed root of the states Unbound, Binding, BindSuccess and BindFailed.
 */
package app.installer

sealed class ServiceState
