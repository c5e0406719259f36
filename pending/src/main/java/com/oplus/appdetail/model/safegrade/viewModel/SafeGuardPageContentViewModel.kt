/*
 * Loads safe guard page content through SafeGuardPageRepository and exposes it, with a support
 * flag, as LiveData. The callback given to the repository checks device support off the main
 * thread, combines it with the server's safetyControl value, then posts the flag before the list.
 */
package com.oplus.appdetail.model.safegrade.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.heytap.cdo.security.domain.SecurityGuardPageList
import com.oplus.appdetail.model.external.AppSecurityControl
import com.oplus.appdetail.model.safegrade.net.SafeGuardPageRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SafeGuardPageContentViewModel: ViewModel() {


    private var safeGuardEnabled: Boolean = false
    private val contentListLiveData = MutableLiveData<SecurityGuardPageList?>()

    private val supportedLiveData = MutableLiveData<Boolean>()

    val supported: LiveData<Boolean> get() = supportedLiveData

    val contentList: LiveData<SecurityGuardPageList?>
        get() = contentListLiveData


    fun requestContentList() {
        viewModelScope.launch {
            SafeGuardPageRepository().requestContentList(netResponseCallback)
        }
    }

    /**
     * Property initializers run at construction, so this callback exists before requestContentList
     * can pass it.
     */
    private val netResponseCallback = object : SafeGuardPageRepository.PageListCallback {
        override fun onResult(list: SecurityGuardPageList?) {
            viewModelScope.launch {
                val systemGuardEnabled = withContext(Dispatchers.IO) {
                    AppSecurityControl.isSupportSafeAppRun()
                }
                // A missing or unparsable server value counts as enabled; only a negative value disables it
                val info = list?.safetyControl?.toIntOrNull() ?: 1
                val serverGuardEnabled = info >= 0
                // Both checks must pass: safetyControl "-1" gives false even on a supporting
                // device, while a null list gives true if the device supports it.
                safeGuardEnabled = systemGuardEnabled && serverGuardEnabled
                supportedLiveData.postValue(safeGuardEnabled)
                // The list is posted even when the flag is false.
                contentListLiveData.postValue(list)
            }
        }
    }
}
