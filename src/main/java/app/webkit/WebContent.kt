package app.webkit

/**
 * 供 [JsBridge] 回调的 Web 页面宿主接口
 */
interface WebContent {

    /** 设置申诉结果 */
    fun setAppealResult(result: Boolean)
    /** 设置标题栏内容 */
    fun setTitlebar(title: String?)

    /** 设置是否有输入内容 */
    fun setHasInputContent(hasInput: Boolean)

    /**
     * 获取已安装的App信息
     */
    fun getInstalledApps(): String

    /**
     * 关闭页面
     */
    fun closePage()
}
