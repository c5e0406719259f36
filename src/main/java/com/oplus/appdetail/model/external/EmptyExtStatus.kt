package com.oplus.appdetail.model.external

/**
 * Single shared CardItem instance with no state or behaviour of its own.
 */
object EmptyExtStatus : CardItem()
