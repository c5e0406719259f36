/*
 * Reports install and uninstall outcomes as statistics; failure calls also carry a numeric return
 * code, and every call takes a field map and a file name.
 */
package app.common.util;

import java.util.HashMap;

public interface InstallStatReporter {

    void installFailStat(HashMap<String, String> map, int returnCode, String errorFileName);

    void installSuccessStat(HashMap<String, String> map, String errorFileName);

    void unInstallFailStat(HashMap<String, String> map, int returnCode, String errorFileName);

    void unInstallSuccessStat(HashMap<String, String> map, String errorFileName);
}
