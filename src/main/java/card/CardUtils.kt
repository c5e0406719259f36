/*
 * Stateless helpers. The lookups accept null lists and null entries and return the first match in
 * list order, or null. The size helpers work in pixels.
 */
package card

import android.content.Context
import android.view.View
import com.heytap.cdo.card.domain.dto.CardDto

/**
 * Lookups over the server's card lists and the room check of the result pages' card area.
 */
object CardUtils {

    /** Key in a card's stat map naming the page state the card is for ("installing", "install_after"). */
    const val KEY_STATUS = "status"

    @JvmStatic
    fun isEmpty(cards: List<CardDto?>?): Boolean = cards.isNullOrEmpty()

    @JvmStatic
    fun hasCards(cards: List<CardDto?>?): Boolean = !isEmpty(cards)

    /** First card of the given code. */
    @JvmStatic
    fun findCard(cards: List<CardDto?>?, code: Int): CardDto? = cards?.firstOrNull { it?.code == code }

    /**
     * The card for a page state: the first one whose stat "status" names it; a card without a
     * status serves every state.
     */
    @JvmStatic
    fun getCard(cards: List<CardDto?>?, status: String): CardDto? {
        // A null list gives null; null entries are dropped so both passes can read stat directly.
        val list = cards?.filterNotNull() ?: return null
        // An exact status wins over a status-less card anywhere in the list: for [no status,
        // "installing"], asking for "installing" gives the second card and asking for
        // "install_after" gives the first.
        return list.firstOrNull { it.stat?.get(KEY_STATUS) == status }
            ?: list.firstOrNull { it.stat?.get(KEY_STATUS).isNullOrEmpty() }
    }

    /**
     * Height left for a card inside the scroll layout: the layout's height less what sits above
     * the title and the title itself.
     */
    @JvmStatic
    fun calculateAvailableSpace(viewAboveTitle: View?, rootScrollLayout: View, titleHolder: View?): Int {
        val above = viewAboveTitle?.bottom ?: 0
        val title = titleHolder?.height ?: 0
        // Can go negative when the content above is taller than the layout: 1000 - 700 - 400 =
        // -100. A null view counts as 0.
        return rootScrollLayout.height - above - title
    }

    /** True when the card (at least 120dp high) fits into the available height. */
    @JvmStatic
    fun isContainerSatisfied(context: Context, availHeight: Int, cardHeight: Int): Boolean {
        // 120dp in pixels, truncated: density 2.75 gives 330.
        val minHeight = (120 * context.resources.displayMetrics.density).toInt()
        // With minHeight 330, availHeight 400 fits a 300px card but not a 450px one, and even a
        // 100px card still needs 330.
        return availHeight >= maxOf(cardHeight, minHeight)
    }
}
