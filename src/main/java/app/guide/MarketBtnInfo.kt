/*
 * Holds the market button's text and whether its text size should adapt, and two instances are
 * equal when both fields match.
 */
package app.guide

class MarketBtnInfo(
    /** 按钮的文本内容 */
    val btnText: String,
    /** 是否需要适配按钮文本大小 */
    val adapterTxtSize:Boolean) {
    /**
     * The text's hash is multiplied by 31, then 1 or 0 is added, so instances that are equal give
     * the same hash.
     */
    override fun hashCode(): Int {
        var result = btnText.hashCode()
        result = 31 * result + (if (adapterTxtSize) 1 else 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MarketBtnInfo) return false
        if (btnText != other.btnText) return false
        return adapterTxtSize == other.adapterTxtSize
    }

    override fun toString(): String {
        return "MarketBtnInfo(btnText=$btnText, adapterTxtSize=$adapterTxtSize)"
    }
}
