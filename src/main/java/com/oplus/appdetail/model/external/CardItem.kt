/*
 * Sealed root of the card variants; the holiday, trash-clean and none items extend it.
 */
package com.oplus.appdetail.model.external

sealed class CardItem
