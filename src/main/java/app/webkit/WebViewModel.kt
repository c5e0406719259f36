/*
 * Keeps a web page's parsed arguments in a ViewModel. initFromArguments must run before uiParams,
 * webParams or getApkInfoJson are used, because those lateinit fields throw until they are set.
 * getApkInfoJson serialises the ApkInfo with a new Gson on each call.
 */
package app.webkit

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.oplus.appdetail.webkit.WebViewArguments
import com.oplus.appdetail.webkit.internal.ApkInfo
import app.webview.WebViewArgsBuilder

class WebViewModel: ViewModel() {
    /**
     * 是否为 Web 返回结果
     */
    private var forWebResult: Boolean = false

    /**
     * ApkInfo参数
     */
    private lateinit var apkInfo: ApkInfo

    /**
     * webView的样式和标题
     */
    lateinit var uiParams: UiParams

    /**
     * web参数放到一起保存
     */
    lateinit var webParams: WebParams

    private var largeLayout: Boolean = false

    /**
     * 初始化
     */
    fun initFromArguments(args: WebViewArguments) {
        uiParams = UiParams(args)
        webParams = WebParams(args)
        apkInfo = WebViewArgsBuilder.toApkInfo(args.apkInfoMap)
        forWebResult = args.forWebResult
    }

    /**
     * [forWebResult]
     */
    fun isForWebResult(): Boolean {
        return forWebResult
    }

    fun getApkInfoJson(): String {
        val gson = Gson()
        return gson.toJson(apkInfo)
    }

    public fun setLargeLayout(isLarge: Boolean) {
        this.largeLayout = isLarge
    }

    /**
     * @return 最大高度
     */
    fun getMaxHeight(): Int {
        // Returns 200 once a large layout has been set, and otherwise 100; the default false gives
        // 100.
        return if (largeLayout) {
            200
        } else {
            100
        }
    }
}
