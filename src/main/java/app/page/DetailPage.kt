package app.page

/** 详情页面 */
class DetailPage(title: CharSequence = "", summary: CharSequence = ""): BasePage(title, summary) {
    /** 编号列表 */
    val numbers = mutableListOf<Int>()

    /** 标签列表 */
    val labels = mutableListOf<String>()
}
