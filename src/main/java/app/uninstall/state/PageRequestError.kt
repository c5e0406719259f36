/*
 * A page state carrying the error code of a failed page request.
 */
package app.uninstall.state

data class PageRequestError(val errorCode: Int): PageState()
