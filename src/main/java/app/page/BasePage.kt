/*
 * Base page with a title, a summary and mutable content and note lists; width, height and depth
 * start at 0 and only this class can set them.
 */
package app.page

/** 页面的基类 */
open class BasePage(
    /** 页面标题 */
    val title: CharSequence,
    /** 页面概述 */
    val summary: CharSequence
) {
    /** 页面内容行 */
    val lines = mutableListOf<String>()

    /** 页面备注行 */
    val notes = mutableListOf<String>()

    /** 页面宽度 */
    var width: Int = 0
        private set
    /** 页面高度 */
    var height: Int = 0
        private set
    /** 页面深度 */
    var depth: Int = 0
        private set
}
