/*
 * A page state carrying the view layer data that a page request returned.
 */
package app.uninstall.state

import com.heytap.cdo.card.domain.dto.ViewLayerWrapDto

data class PageResponse(val viewLayerWrapDto: ViewLayerWrapDto): PageState()
