/*
 * A card variant that carries the linked-title DTO for the trash-clean card.
 */
package com.oplus.appdetail.model.external

import com.heytap.cdo.card.domain.dto.LinkedTitleCardDto

class TrashCleanItem(val trashCleanDto: LinkedTitleCardDto) : CardItem()
