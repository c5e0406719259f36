/*
 * Sealed root of page states, such as PageResponse and PageRequestError.
 */
package app.uninstall.state

sealed class PageState
