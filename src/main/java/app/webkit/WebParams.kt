/*
 * Reads the web frame settings once, at construction, from the arguments' config map. Each setting
 * is true only for "1". An absent key makes overrideAllUrl true and injectNativeApi false. A null
 * map makes both false.
 */
package app.webkit

import com.oplus.appdetail.webkit.WebViewArguments

class WebParams(arguments: WebViewArguments) {

    /** web页面的框架配置 */
    private val webConfig = arguments.webConfigMap

    /**
     * url
     */
    val h5Url = arguments.h5Url

    /** 是否覆盖接管 WebView 所有拦截的 URL 链接 */
    private val overrideAllUrl: Boolean = webConfig?.getOrDefault("overrideAllUrl", "1") == "1"

    /** 是否注入原生API给到WebView */
    private val injectNativeApi: Boolean = webConfig?.getOrDefault("injectNativeApi", "0") == "1"

    companion object

    fun isInjectNativeApi(): Boolean {
        return injectNativeApi
    }

    fun isOverrideAllUrl(): Boolean {
        return overrideAllUrl
    }

}
