package com.oplus.appdetail.model.guide.repository.netrequest

/**
 * Outcome of a package match query. Being sealed, the subclasses here are the full set.
 */
sealed class MatchResult {
}
