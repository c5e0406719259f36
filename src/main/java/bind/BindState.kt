package bind

/**
 * Result of binding the phone manager's virus-scan service: [BindSuccess] or [BindFailure].
 */
sealed class BindState
