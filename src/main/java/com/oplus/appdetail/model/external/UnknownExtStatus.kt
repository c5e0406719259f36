/*
 * Single shared CardItem instance with no state or behaviour of its own.
 */
package com.oplus.appdetail.model.external

object UnknownExtStatus : CardItem()
