package verify

/**
 * Error codes of an identity verification.
 */
object VerifyErrorCode {
    /** The error message is to be shown to the user as a toast. */
    const val SHOW_MESSAGE = 1007
}
