/*
 * Sealed root of the install, parsing and staging outcome types.
 */
package app.installer

sealed class OperationResult
