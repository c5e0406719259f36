/*
 * A card variant that carries the holiday special-card DTO it displays.
 */
package com.oplus.appdetail.model.external

import com.heytap.cdo.security.domain.SpringFestivalSpecialCardDto

class HolidayCardItem(val holidayCardDto: SpringFestivalSpecialCardDto) : CardItem()
