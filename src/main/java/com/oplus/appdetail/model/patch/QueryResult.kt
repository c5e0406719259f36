/*
 * PatchResult subtype wrapping one PatchObitDto, compared by that DTO.
 */
package com.oplus.appdetail.model.patch

import com.heytap.cdo.security.domain.pellenix.PatchObitDto

data class QueryResult(
    val patchDto: PatchObitDto
) : PatchResult()
