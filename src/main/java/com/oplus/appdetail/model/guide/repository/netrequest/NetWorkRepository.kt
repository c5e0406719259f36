/*
 * Tracks whether a usable network exists by registering a callback with the NetworkConnectivity
 * service obtained from CdoRouter and caching the latest availability flag. updateNetWorkState has
 * to run first: it creates the callback, registers it, seeds the flag from the current network
 * info and stores the manager. stopListening only does something after that.
 */
package com.oplus.appdetail.model.guide.repository.netrequest

import app.router.CdoRouter
import com.nearme.common.util.AppUtil
import com.nearme.network.connect.NetworkConnectivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import netcallback.NetworkStateCallback
import netinfo.NetworkStateSource

class NetWorkRepository {

    private var connectionManager: NetworkConnectivity? = null

    private var networkCallback: NetworkStateCallback? = null

    /**
     * Stays false until updateNetWorkState seeds it or the callback reports a change.
     */
    private var networkAvailable: Boolean = false

    /**
     * Does nothing while connectionManager is null, that is before updateNetWorkState or when no
     * service was found.
     */
    fun stopListening() {
        connectionManager?.unRegisterNetworkCallback(networkCallback)
    }

    fun getNetworkCallback(): NetworkStateCallback? = networkCallback

    fun isNetworkAvailable(): Boolean = networkAvailable

    fun setConnectionManager(connectionManager: NetworkConnectivity?) {
        this.connectionManager = connectionManager
    }

    fun setNetworkCallback(networkCallback: NetworkStateCallback?) {
        this.networkCallback = networkCallback
    }

    fun setNetworkAvailable(networkAvailable: Boolean) {
        this.networkAvailable = networkAvailable
    }

    suspend fun updateNetWorkState() {
        withContext(Dispatchers.IO) {
            setNetworkCallback(object : NetworkStateCallback {
                override fun onNetworkStateChanged(manager: NetworkConnectivity, info: NetworkStateSource) {
                    setNetworkAvailable(manager.isAvailableNetwork(info))
                }
            })
            val connManager = CdoRouter.getServiceWithContext(NetworkConnectivity::class.java, AppUtil.getAppContext())
            // With no service, nothing is registered, the flag keeps its previous value and
            // connectionManager is set to null.
            if (connManager != null) {
                connManager.registerNetworkCallback(getNetworkCallback())
                setNetworkAvailable(connManager.isAvailableNetwork(connManager.getNetworkInfo()))
            }
            setConnectionManager(connManager)
        }
    }
}
