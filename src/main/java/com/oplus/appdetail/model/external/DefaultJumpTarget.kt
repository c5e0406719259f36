/*
 * Provides one shared CardItem instance that adds no fields or behavior.
 */
package com.oplus.appdetail.model.external

object DefaultJumpTarget : CardItem()
