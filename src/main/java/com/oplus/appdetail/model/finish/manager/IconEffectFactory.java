/*
 * Passes the given index straight to CardFactory.create and returns the Card it produces.
 */
package com.oplus.appdetail.model.finish.manager;

import card.Card;
import card.CardFactory;

public class IconEffectFactory {
    public static Card getEffect(int index) {
        return CardFactory.create(index);
    }
}
