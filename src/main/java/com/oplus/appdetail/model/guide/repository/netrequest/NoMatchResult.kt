package com.oplus.appdetail.model.guide.repository.netrequest

/**
 * The query succeeded but found nothing, as distinct from ErrorMatchResult.
 */
object NoMatchResult : MatchResult()
