/*
 * Builds JSON text about the safeguard switch and about stored app data for a set of packages, and
 * deletes stored app data by package. Both JSON builders first pass the supported switch status to
 * IdentityVerifyUtil and only then read the stored status, so that call comes before every report.
 * queryAppDetails wraps the app details in a one-column, one-row MatrixCursor, while
 * getSafeGuardStatus returns a plain string. Debug builds log each result.
 */
package app.safeguard;

import android.database.MatrixCursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nearme.common.util.AppUtil;
import com.oplus.appdetail.model.guide.repository.identity.IdentityVerifyUtil;

import app.common.util.AppLog;
import app.data.AppData;
import app.data.AppDataManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailProviderUtil {

    /**
     * Read once when the class loads; it decides whether package names and full JSON results are
     * written to the log.
     */
    private static final boolean debuggable = AppUtil.isDebuggable(AppUtil.getAppContext());

    public static void deleteAppData(String pkg) {
        // A null or empty package skips the delete, but a debug build still logs the call.
        if (!TextUtils.isEmpty(pkg)) {
            AppDataManager.getInstance().delete(pkg);
        }

        if (debuggable) {
            AppLog.info("AppDetailProviderUtil", " deleteAppData pkg : " + pkg);
        }

    }

    /**
     * Returns null for a null or empty list. Otherwise it returns a JSON object with the stored
     * switch status under oldSafeguardSwitch and, under appDataList, the output of a new Gson's r
     * call for the queried map.
     */
    private static String buildAppDetails(List<String> pkgs) {
        if (pkgs != null && !pkgs.isEmpty()) {
            SafeguardSwitchManager manager = SafeguardSwitchManager.INSTANCE;
            int switchStatus = manager.getSupportedSwitchStatus();
            IdentityVerifyUtil.INSTANCE.onLoginStateChanged(switchStatus);
            Map<String, AppData> appDataMap = AppDataManager.getInstance().queryByPkgs(pkgs.toArray(new String[0]));
            JSONObject result = new JSONObject();

            try {
                result.put("oldSafeguardSwitch", manager.loadSwitchStatus());
                result.put("appDataList", (new Gson()).r(appDataMap));
            } catch (JSONException e) {
                // After a failed put, the partly filled object is still returned, so appDataList
                // can be absent.
                AppLog.info("AppDetailProviderUtil", "getAppDetails failed: " + e.getMessage());
            }

            if (debuggable) {
                AppLog.info("AppDetailProviderUtil", " getAppDetails : " + result);
            }

            return result.toString();
        } else {
            return null;
        }
    }

    public static MatrixCursor queryAppDetails(List<String> pkgs) {
        // The same array is passed as column names and then filled as the row.
        String[] row = new String[1];
        MatrixCursor cursor = new MatrixCursor(row);
        String details = buildAppDetails(pkgs);
        // A null result, from a null or empty package list, becomes an empty string, so the cursor
        // always holds exactly one non-null cell.
        row[0] = details == null ? "" : details;
        cursor.addRow(row);
        return cursor;
    }

    /**
     * Unlike buildAppDetails, this never returns null. The version is fixed at 1, safeguardSwitch
     * is the supported status, and oldSafeguardSwitch is the stored one.
     */
    public static String getSafeGuardStatus() {
        SafeguardSwitchManager manager = SafeguardSwitchManager.INSTANCE;
        int switchStatus = manager.getSupportedSwitchStatus();
        IdentityVerifyUtil.INSTANCE.onLoginStateChanged(switchStatus);
        JSONObject result = new JSONObject();

        try {
            result.put("version", 1);
            result.put("safeguardSwitch", switchStatus);
            result.put("oldSafeguardSwitch", manager.loadSwitchStatus());
        } catch (JSONException e) {
            AppLog.info("AppDetailProviderUtil", "getSafeGuardStatus failed: " + e.getMessage());
        }

        if (debuggable) {
            AppLog.info("AppDetailProviderUtil", " getSafeGuardStatus : " + result);
        }

        return result.toString();
    }
}
