/*
 * Keeps a fixed private array of integer error codes and hands it out.
 */
package app.errorcodes

private val ERROR_CODES = arrayOf(
    40067,
    40065
)

internal fun getErrorCodes(): Array<Int> {
  return ERROR_CODES
}
