/*
 * Three appeal URLs each pair a cache field with a preference key. A setter calls its getter
 * before comparing, which fills the cache first. Only then does it write both the field and the
 * preference.
 */
package app.appeal

import app.detail.util.PreferenceHelper2
import com.nearme.common.util.AppUtil

/**
 * 申诉相关 URL 管理。
 *
 * 各 URL 优先取内存缓存，缓存为空时从本地存储读取（带默认值）。
 * 各 setter 仅在值非空且与当前值不同时，才同时更新内存缓存与本地存储。
 */
object AppealUrls {

    /**
     * An empty string means not yet loaded. The first getCounterfeitAppUrl call fills it and later
     * calls return it without touching preferences.
     */
    private var cachedCounterfeitAppUrl: String = ""

    private var cachedAppealCmdUrl: String = ""

    private var cachedAppeal64OnlyUrl: String = ""

    @JvmStatic
    fun getCounterfeitAppUrl(): String {
        // After the first load, this returns the field directly. Later writes to the preference
        // key from outside this object go unseen until the process restarts.
        if (cachedCounterfeitAppUrl.isNotEmpty()) return cachedCounterfeitAppUrl
        val default = "https://chat.vendor-b.example/chat/h5/v2/index.html?" +
            "sysnum=YOUR_SYSNUM&channelid=64"
        cachedCounterfeitAppUrl = PreferenceHelper2.getString(
            AppUtil.getAppContext(), "key_appeal_counterfeit_app_url", default
        )
        return cachedCounterfeitAppUrl
    }

    @JvmStatic
    fun setCounterfeitAppUrl(value: String?) {
        // Comparing against the getter loads the stored value first, so passing the current URL,
        // null or "" writes nothing. Because `value != ...` is checked first, a null value is
        // compared and then rejected by the emptiness check.
        if (value != getCounterfeitAppUrl() && !value.isNullOrEmpty()) {
            cachedCounterfeitAppUrl = value
            PreferenceHelper2.putString(
                AppUtil.getAppContext(), "key_appeal_counterfeit_app_url", cachedCounterfeitAppUrl
            )
        }
    }

    @JvmStatic
    fun getAppealCmdUrl(): String {
        if (cachedAppealCmdUrl.isNotEmpty()) return cachedAppealCmdUrl
        val default = "https://chat.vendor-b.example/chat/h5/v2/index.html?" +
            "sysnum=YOUR_SYSNUM&channelid=64"
        cachedAppealCmdUrl = PreferenceHelper2.getString(
            AppUtil.getAppContext(), "key_appeal_cmd_url", default
        )
        return cachedAppealCmdUrl
    }

    @JvmStatic
    fun setAppealCmdUrl(value: String?) {
        // Same rule as setCounterfeitAppUrl, applied to key_appeal_cmd_url.
        if (value != getAppealCmdUrl() && !value.isNullOrEmpty()) {
            cachedAppealCmdUrl = value
            PreferenceHelper2.putString(
                AppUtil.getAppContext(), "key_appeal_cmd_url", cachedAppealCmdUrl
            )
        }
    }

    @JvmStatic
    fun getAppeal64OnlyUrl(): String {
        if (cachedAppeal64OnlyUrl.isNotEmpty()) return cachedAppeal64OnlyUrl
        // This default differs from the other two in host and channelid (87 instead of 64).
        val default = "https://chat.vendor-a.example/chat/h5/v2/index.html?" +
            "sysnum=YOUR_SYSNUM&channelid=87"
        cachedAppeal64OnlyUrl = PreferenceHelper2.getString(
            AppUtil.getAppContext(), "key_appeal_64only_url", default
        )
        return cachedAppeal64OnlyUrl
    }

    @JvmStatic
    fun setAppeal64OnlyUrl(value: String?) {
        // Same rule as setCounterfeitAppUrl, applied to key_appeal_64only_url.
        if (value != getAppeal64OnlyUrl() && !value.isNullOrEmpty()) {
            cachedAppeal64OnlyUrl = value
            PreferenceHelper2.putString(
                AppUtil.getAppContext(), "key_appeal_64only_url", cachedAppeal64OnlyUrl
            )
        }
    }
}
