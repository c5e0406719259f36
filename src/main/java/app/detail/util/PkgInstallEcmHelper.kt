/*
 * Passes an install track id to the install manager's ECM source call only when the id is
 * non-empty, ECM is supported and the package is not on the white list.
 */
package app.detail.util

import app.common.util.AppLog
import com.oplus.appdetail.install.AppInstallManager

object PkgInstallEcmHelper {
    /**
     * 控制处理 ECM 的安装跟踪
     */
    fun handleInstallTrack(installTrackId: String?, isSupportECM: Boolean, isWhiteList: Boolean) {
        AppLog.debug("PkgInstallEcmHelper", "installTrackId = $installTrackId , isSupportECM = $isSupportECM , isWhiteList = $isWhiteList")
        if (installTrackId.isNullOrEmpty() || !isSupportECM || isWhiteList) {
            return
        }
        AppInstallManager.setECMPkgSourceToPMS(installTrackId)
    }
}
