/*
 * Both steps change the DTO in place and accept a null response or a null DTO; the response is
 * only read for the log line. convertHeaders and convertData are plain aliases, and convert runs
 * both steps without a response and returns the same object.
 */
package card

import app.common.util.AppLog
import com.heytap.cdo.card.domain.dto.ViewLayerWrapDto
import com.oplus.appdetail.common.loader.network.NetworkResponse2

/**
 * Brings a page of cards from the server into the form the result pages read: the null entries of
 * the card list are dropped (preprocess / convertHeaders / convert) and the page statistics are
 * never null (postprocess / convertData / convert).
 */
object ViewLayerConverter {
    private const val TAG = "ViewLayerConverter"

    @JvmStatic
    fun preprocess(response: NetworkResponse2<*>?, dto: ViewLayerWrapDto?) {
        val cards = dto?.cards ?: return
        // The list is rebuilt only when it holds a null, so a list without nulls keeps its
        // identity.
        if (cards.any { it == null }) {
            dto.cards = cards.filterNotNull().toMutableList()
        }
        // Not reached when the DTO or its card list is null, because of the early return above.
        AppLog.debug(TAG, "preprocess code=${response?.responseCode} cards=${dto.cards?.size}")
    }

    @JvmStatic
    fun postprocess(response: NetworkResponse2<*>?, dto: ViewLayerWrapDto?) {
        if (dto != null && dto.stat == null) {
            dto.stat = HashMap()
        }
    }

    @JvmStatic
    fun convertHeaders(response: NetworkResponse2<*>?, dto: ViewLayerWrapDto?) = preprocess(response, dto)

    @JvmStatic
    fun convertData(response: NetworkResponse2<*>?, dto: ViewLayerWrapDto?) = postprocess(response, dto)

    @JvmStatic
    fun convert(dto: ViewLayerWrapDto?): ViewLayerWrapDto? {
        preprocess(null, dto)
        postprocess(null, dto)
        return dto
    }
}
