/*
 * A card variant that holds no data; it stands for "no card".
 */
package com.oplus.appdetail.model.external

object NoneCardItem : CardItem()
