/*
 * Payload-free singleton MatchResult case, one shared instance, no data.
 */
package com.oplus.appdetail.model.guide.repository.netrequest

object ErrorMatchResult: MatchResult()
