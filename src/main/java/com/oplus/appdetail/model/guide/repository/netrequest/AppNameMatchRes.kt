/*
 * MatchResult case that carries the matched ResourceDto as its payload.
 */
package com.oplus.appdetail.model.guide.repository.netrequest

import com.heytap.cdo.common.domain.dto.ResourceDto

data class AppNameMatchRes(val resourceDto: ResourceDto) : MatchResult()
