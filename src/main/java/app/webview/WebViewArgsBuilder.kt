package app.webview

import com.oplus.appdetail.webkit.WebViewArguments
import com.oplus.appdetail.webkit.internal.ApkInfo

/**
 * 构造 WebView 所需的各类参数 Map 与 [WebViewArguments]。
 *
 * UI 参数 Map 的开关值使用 `1`/`2`，行为配置 Map 的开关值使用 `1`/`0`。
 */
object WebViewArgsBuilder {

    /**
     * 构造应用信息 Map（appName/pkgName/appSign）。
     *
     * @param appName  应用名称
     * @param pkgName  包名
     * @param appSign  签名
     * @return 三个键组成的 [HashMap]
     */
    @JvmStatic
    fun buildAppInfoMap(appName: String, pkgName: String, appSign: String): HashMap<String, String> {
        // These keys must stay identical to those read back in toApkInfo.
        val map = HashMap<String, String>()
        map["appName"] = appName
        map["pkgName"] = pkgName
        map["appSign"] = appSign
        return map
    }

    /**
     * 构造 WebView 的 UI 参数 Map。`1` 为开，`2` 为关。
     *
     * @param useH5Title             页面标题是否使用 H5 页面标题
     * @param appBarDivider          是否显示顶部栏分割线
     * @param isImmerse              是否沉浸式
     * @param statusBarWhite         状态栏是否为白色
     * @param followSystemDarkRank   是否跟随系统深色模式
     * @return 以字符串键值填充的 [HashMap]
     */
    @JvmStatic
    fun buildUiParamsMap(
        useH5Title: Boolean,
        appBarDivider: Boolean,
        isImmerse: Boolean,
        statusBarWhite: Boolean,
        followSystemDarkRank: Boolean = true
    ): HashMap<String, String> {
        val map = HashMap<String, String>()
        // In the UI map, off is "2", unlike the "0" used in buildWebConfigMap.
        map["useH5Title"] = if (useH5Title) "1" else "2"
        map["appBarDivider"] = if (appBarDivider) "1" else "2"
        map["isImmerse"] = if (isImmerse) "1" else "2"
        map["followSystemDarkRank"] = if (followSystemDarkRank) "1" else "2"
        // The test is inverted but the mapping is the same: true gives "1", false gives "2".
        map["statusBarWhite"] = if (!statusBarWhite) "2" else "1"
        return map
    }

    /**
     * 构造 WebView 的行为配置参数 Map，"1" 为开、"0" 为关。
     *
     * @param overrideAllUrl   是否接管所有 URL
     * @param injectNativeApi  是否给 H5 注入原生接口
     * @return 以行为开关组成的 [HashMap]
     */
    @JvmStatic
    fun buildWebConfigMap(overrideAllUrl: Boolean, injectNativeApi: Boolean): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["overrideAllUrl"] = if (overrideAllUrl) "1" else "0"
        // The test is inverted but the mapping is the same: true gives "1", false gives "0".
        map["injectNativeApi"] = if (!injectNativeApi) "0" else "1"
        return map
    }

    /**
     * 组装一份完整的 [WebViewArguments]。
     *
     * @param title             顶部标题
     * @param h5Url             将加载的 H5 页面地址
     * @param useH5Title        参考 [buildUiParamsMap]
     * @param appBarDivider     参考 [buildUiParamsMap]
     * @param overrideAllUrl    参考 [buildWebConfigMap]
     * @param injectNativeApi   参考 [buildWebConfigMap]
     * @param isImmerse         参考 [buildUiParamsMap]
     * @param statusBarWhite    参考 [buildUiParamsMap]
     * @return 装配好参数的 [WebViewArguments]
     */
    @JvmStatic
    fun buildWebViewArguments(
        title: String = "",
        h5Url: String = "",
        useH5Title: Boolean = false,
        appBarDivider: Boolean = false,
        overrideAllUrl: Boolean = false,
        injectNativeApi: Boolean = false,
        isImmerse: Boolean = false,
        statusBarWhite: Boolean = false
    ): WebViewArguments {
        // Each call builds new maps, so changing one result's maps does not touch another's.
        val arguments = WebViewArguments()
        arguments.setTitle(title)
        arguments.h5Url = h5Url
        // followSystemDarkRank is not passed, so this map always holds "1" for it.
        arguments.uiParamsMap = buildUiParamsMap(useH5Title, appBarDivider, isImmerse, statusBarWhite)
        arguments.webConfigMap = buildWebConfigMap(overrideAllUrl, injectNativeApi)
        return arguments
    }

    /**
     * 将 Map 形式的应用信息转换为 [ApkInfo]。
     *
     * @param apkInfoMap 包含 `appName` / `pkgName` / `appSign` 三个键的 Map
     * @return 填充为对应字段的 [ApkInfo] 对象；当入参为 `null` 时返回默认空 [ApkInfo]
     */
    @JvmStatic
    fun toApkInfo(apkInfoMap: HashMap<String, String>?): ApkInfo {
        return if (apkInfoMap == null) {
            ApkInfo()
        } else {
            // Missing keys become empty strings, not null.
            ApkInfo(
                apkInfoMap.getOrDefault("appName", ""),
                apkInfoMap.getOrDefault("pkgName", ""),
                apkInfoMap.getOrDefault("appSign", "")
            )
        }
    }
}
