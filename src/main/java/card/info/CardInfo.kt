/*
 * Wraps a single CardDto so card data travels as one value.
 */
package card.info

import com.heytap.cdo.card.domain.dto.CardDto

data class CardInfo(
    val cardDto: CardDto
)
