/*
 * Carries every setting for one WebViewActivity launch as a Serializable intent extra stored under
 * KEY_WEB_VIEW_ARGUMENTS. WebViewActivity reads it back with getSerializableExtra and passes it to
 * WebViewModel. The three maps hold string pairs for app info, UI parameters and web options, and
 * any of them may be null.
 */
package com.oplus.appdetail.webkit

import java.io.Serializable
import java.util.HashMap

class WebViewArguments : Serializable {
    /** H5页面地址  */
    private var mH5Url: String = ""

    /**
     * 标题栏标题
     */
    private var mTitle: String? = null

    /** 是否需要返回结果  */
    private var mForWebResult: Boolean = false

    /** 应用信息  */
    private var mApkInfoMap: HashMap<String, String>? = null

    /** UiParams 参数信息 */
    private var mUiParamsMap: HashMap<String, String>? = null

    /** WebParams 参数信息  */
    private var mWebConfigMap: HashMap<String, String>? = null

    /**
     * Defaults to the empty string and its type is non-null, so readers never see null here.
     */
    var h5Url: String
        get() = mH5Url
        set(url) {
            mH5Url = url
        }

    /**
     * Read-only as a property; writes go through setTitle.
     */
    val title: String?
        get() = mTitle

    // 设置时只接受非空标题
    fun setTitle(title: String) {
        mTitle = title
    }

    var forWebResult: Boolean
        get() = mForWebResult
        set(mForWebResult) {
            this.mForWebResult = mForWebResult
        }

    var apkInfoMap: HashMap<String, String>?
        get() = mApkInfoMap
        set(mApkInfoMap) {
            this.mApkInfoMap = mApkInfoMap
        }

    var uiParamsMap: HashMap<String, String>?
        get() = mUiParamsMap
        set(mUiParamsMap) {
            this.mUiParamsMap = mUiParamsMap
        }

    var webConfigMap: HashMap<String, String>?
        get() = mWebConfigMap
        set(mWebConfigMap) {
            this.mWebConfigMap = mWebConfigMap
        }

    /**
     * Prints every field including the maps, and onCreate logs this output.
     */
    override fun toString(): String {
        return ("WebViewArguments:mH5Url=" + mH5Url + ",mTitle=" + mTitle + ",mForWebResult="
                + mForWebResult + ",mApkInfoMap=" + mApkInfoMap + ",mUiParamsMap=" + mUiParamsMap
                + ",mWebConfigMap=" + mWebConfigMap)
    }

    companion object {
        /**
         * Written by parseWebViewArguments and read back in onCreate under this same key.
         */
        const val KEY_WEB_VIEW_ARGUMENTS: String = "web.view.args"
    }
}
