package bind

/**
 * The scan service could not be resolved or bound.
 */
object BindFailure : BindState()
