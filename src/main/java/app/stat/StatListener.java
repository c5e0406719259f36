/*
 * Reports install and uninstall outcomes as statistics events. Every method builds a fresh map
 * with page_exit_dur_action "1", and the failure methods also add an error code. It then copies in
 * pkgInfo and the common fields stored for statTag, and sends the map through
 * CdoStatManager.performSimpleEvent with event id "10002". The key tells the outcome: 227 for
 * install failure, 226 for install success, 231 for uninstall failure and 230 for uninstall
 * success.
 */
package app.stat;

import com.heytap.cdo.component.annotation.RouterService;

import app.common.util.InstallStatReporter;
import app.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

@RouterService(interfaces = InstallStatReporter.class)
public class StatListener implements InstallStatReporter {

    @Override
    public void installFailStat(HashMap<String, String> pkgInfo, int errorCode, String statTag) {
        Map<String, String> statInfo = new HashMap<>();
        statInfo.put("install_err_code", String.valueOf(errorCode));
        statInfo.put("page_exit_dur_action", "1");
        // Later putAll calls win on clashing keys, so pkgInfo can replace the fixed fields and the
        // tag's fields can replace pkgInfo.
        if (pkgInfo != null) {
            statInfo.putAll(pkgInfo);
        }
        // A null or empty tag adds no common fields.
        if (!StringUtils.isEmpty(statTag)) {
            statInfo.putAll(CdoStatManager.getCommonStatMapByTag(statTag));
        }
        CdoStatManager.performSimpleEvent("10002", "227", statInfo);
    }

    @Override
    public void installSuccessStat(HashMap<String, String> pkgInfo, String statTag) {
        Map<String, String> statInfo = new HashMap<>();
        statInfo.put("page_exit_dur_action", "1");
        if (pkgInfo != null) {
            statInfo.putAll(pkgInfo);
        }
        if (!StringUtils.isEmpty(statTag)) {
            statInfo.putAll(CdoStatManager.getCommonStatMapByTag(statTag));
        }
        CdoStatManager.performSimpleEvent("10002", "226", statInfo);
    }

    @Override
    public void unInstallFailStat(HashMap<String, String> pkgInfo, int errorCode, String statTag) {
        Map<String, String> statInfo = new HashMap<>();
        // Uninstall failures use uninstall_err_code instead of install_err_code.
        statInfo.put("uninstall_err_code", String.valueOf(errorCode));
        statInfo.put("page_exit_dur_action", "1");
        if (pkgInfo != null) {
            statInfo.putAll(pkgInfo);
        }
        if (!StringUtils.isEmpty(statTag)) {
            statInfo.putAll(CdoStatManager.getCommonStatMapByTag(statTag));
        }
        CdoStatManager.performSimpleEvent("10002", "231", statInfo);
    }

    @Override
    public void unInstallSuccessStat(HashMap<String, String> pkgInfo, String statTag) {
        Map<String, String> statInfo = new HashMap<>();
        statInfo.put("page_exit_dur_action", "1");
        if (pkgInfo != null) {
            statInfo.putAll(pkgInfo);
        }
        if (!StringUtils.isEmpty(statTag)) {
            statInfo.putAll(CdoStatManager.getCommonStatMapByTag(statTag));
        }
        CdoStatManager.performSimpleEvent("10002", "230", statInfo);
    }
}
