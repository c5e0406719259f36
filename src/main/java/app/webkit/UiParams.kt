/*
 * Reads the page style flags once, at construction, from the arguments' UI parameter map. Each
 * flag is true only when its entry is "1". When a key is absent, appBarDivider and
 * followSystemDarkRank default to true and the others to false. A null map makes every flag false.
 */
package app.webkit

import com.oplus.appdetail.webkit.WebViewArguments

class UiParams(arguments: WebViewArguments) {

    private val styleConfig = arguments.uiParamsMap

    /**
     * 标题
     */
    val title = arguments.title?:""

    /**
     * 是否使用H5的标题
     */
    private val useH5Title = styleConfig?.getOrDefault("useH5Title", "2") == "1"

    /**
     * 是否显示底部分割线
     */
    private val appBarDivider = styleConfig?.getOrDefault("appBarDivider", "1") == "1"

    /**
     * 是否跟随系统暗黑设置
     */
    private val followSystemDarkRank = styleConfig?.getOrDefault("followSystemDarkRank", "1") == "1"

    /**
     * 是否是沉浸状态
     */
    private val immerse = styleConfig?.getOrDefault("isImmerse", "2") == "1"

    /**
     * 白色状态栏字体
     */
    private val statusBarWhite = styleConfig?.getOrDefault("statusBarWhite", "2") == "1"

    companion object

    fun isFollowSystemDarkRank(): Boolean {
        return followSystemDarkRank
    }

    fun isStatusBarWhite(): Boolean {
        return statusBarWhite
    }

    fun isUseH5Title(): Boolean {
        return useH5Title
    }

    fun isImmerse(): Boolean {
        return immerse
    }

}
