/*
 * Fetches the SafeGuard page list from the server and hands it to a caller-supplied callback.
 * requestContentList switches to the IO dispatcher and builds a signed request from the open ID,
 * the current time and the package name, plus channel, device and OS details. It then passes that
 * request to a loader kept for the life of the repository. Each of the three outcome hooks calls
 * PageListCallback.onResult once: with the parsed list on success, and with null on failure or
 * error.
 */
package com.oplus.appdetail.model.safegrade.net

import android.os.Build
import client.ClientConfig
import com.heytap.cdo.security.domain.SecurityGuardPageList
import com.nearme.common.util.AppUtil
import com.nearme.common.util.OpenIdHelper
import com.oplus.appdetail.common.loader.network.NetworkLoader
import com.oplus.appdetail.common.loader.network.NetworkRequest
import com.oplus.appdetail.common.loader.network.NetworkResponse
import com.oplus.appdetail.common.utils.ChannelUtils
import host.HostConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.NetworkCallback
import sign.RequestSigner

/**
 * Repository for fetching SafeGuard page content from the network.
 */
class SafeGuardPageRepository {

    /**
     * Callback interface for listening to page list loading results.
     */
    interface PageListCallback {
        /**
         * Receives the parsed list, or null when the request ends in failure or error.
         */
        fun onResult(pageList: SecurityGuardPageList?)
    }

    /**
     * One loader per repository instance, reused by every request; it parses response bodies into
     * SecurityGuardPageList.
     */
    private val loader = object : NetworkLoader<SecurityGuardPageList>() {
        override fun getResultClass(): Class<SecurityGuardPageList> {
            return SecurityGuardPageList::class.java
        }

        // A response counts as invalid when the body is null or carries no page DTO list, so a
        // present but empty list still passes this check.
        override fun isInvalid(data: SecurityGuardPageList?): Boolean {
            return data?.securityGuardPageDtoList == null
        }
    }

    /**
     * Asynchronously requests content list from network.
     *
     * @param callback The callback to deliver the parsed result, or null on failure.
     */
    suspend fun requestContentList(callback: PageListCallback) {
        // All setup, including reading the open ID, the app context and signing, runs on the IO
        // dispatcher rather than the caller's context.
        withContext(Dispatchers.IO) {
            val userToken = OpenIdHelper.getOpenId()
            // The same timestamp string is both signed and sent as the t parameter, so both must
            // come from this one value.
            val timestamp = System.currentTimeMillis().toString()
            val packageName = AppUtil.getAppContext().packageName
            // The signature computed from token, package name and timestamp travels to the server
            // as the id parameter.
            val userAgent = RequestSigner.sign(userToken, packageName, timestamp)

            val request = NetworkRequest.Builder()
                .host(HostConfig.getHost())
                .path("/security/security/guard/page")
                .putParam("pkg", packageName)
                .addParam("t", timestamp)
                .addParam("id", userAgent)
                .addParam("encryptmode", "AES/GCM/NoPadding")
                .addParam("ch", ChannelUtils.getChannel().toString())
                .addParam("mobile", Build.MODEL)
                .addParam("os", ClientConfig.Os.version.toString())
                .addParam("androidos", Build.VERSION.RELEASE)
                .addParam("android", Build.VERSION.SDK_INT.toString())
                .build()

            val networkCallback = object : NetworkCallback<NetworkRequest, NetworkResponse<SecurityGuardPageList>>() {
                override fun onFailure(request: NetworkRequest, response: NetworkResponse<SecurityGuardPageList>) {
                    super.onFailure(request, response)
                    callback.onResult(null)
                }

                override fun onError(request: NetworkRequest, response: NetworkResponse<SecurityGuardPageList>) {
                    super.onError(request, response)
                    callback.onResult(null)
                }

                override fun onSuccess(request: NetworkRequest, response: NetworkResponse<SecurityGuardPageList>) {
                    super.onSuccess(request, response)
                    // response.data is passed on unchanged, so the callback must still handle a
                    // null list here.
                    callback.onResult(response.data)
                }
            }

            loader.load(request, networkCallback, null)
        }
    }
}
