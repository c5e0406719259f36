/*
 * Decides, for a map of download tasks keyed by id, whether current device state should be
 * reported as unsuitable for Wi-Fi auto download. checkAutoDownload first keeps only valid tasks
 * whose first child request URL has the query parameter type equal to "3". When at least one
 * remains, checkAutoDownloadCondition samples battery temperature and level, Wi-Fi and screen
 * state, and reports an event if any requirement fails. The Context given at construction is used
 * only for the network and screen queries.
 */
package app.download2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import thor.util.BatteryUtil;
import thor.util.DownloadLogUtil;
import thor.util.EventReporter;
import thor.util.Logger2;

import com.nearme.thor.app.condition.impl.ScreenOffCondition;

import app.download.TaskInfo;

import java.util.HashMap;
import java.util.Map;

import task.download.DownloadRequest;

import condition.Condition;

public class AutoDownloadChecker {
    private static final String TAG = "auto_download";
    private Context context;

    public AutoDownloadChecker(Context context) {
        this.context = context;
    }

    /**
     * Samples device state once and logs it twice, first as raw readings and then as derived
     * flags. The event is built from all passed tasks, not just the Wi-Fi ones that let
     * checkAutoDownload reach this call.
     */
    private void checkAutoDownloadCondition(Condition noSatisfiedCondition, Map<String, DownloadTask> tasks) {
        int batteryTemperature = BatteryUtil.getBatteryTemperature();
        // Auto download needs a temperature reading of at most 38 and a battery percent of at
        // least 30, so a reading of 39 or a level of 29 each counts as failing.
        boolean isPhoneTemperatureHot = batteryTemperature > 38 ? true : false;
        int batteryLevel = BatteryUtil.getBatteryPercent();
        boolean isBatteryEnough = batteryLevel >= 30 ? true : false;
        boolean isWifi = isWifiConnected(context);
        boolean isScreenOff = ScreenOffCondition.isScreenOff(context);
        DownloadLogUtil.logWarn(TAG, "batteryTemperature:" + batteryTemperature + ",batteryLevel:" + batteryLevel + 
                ",isWifi:" + isWifi + ",isScreenOff:" + isScreenOff);

        String errorMessage = "isPhoneTemperatureHot:" + isPhoneTemperatureHot + ",isBatteryEnough:" + isBatteryEnough +
                ",isWifi:" + isWifi + ",isScreenOff:" + isScreenOff;
        DownloadLogUtil.logWarn(TAG, errorMessage);
        // Any one failing requirement (hot, low battery, no Wi-Fi or screen on) triggers the
        // report; silence needs all four to hold.
        if (isPhoneTemperatureHot || !isBatteryEnough || !isWifi || !isScreenOff) {
            DownloadLogUtil.logWarn(TAG, "this is noSatisfied auto download condition,but satisfiedMap not empty,that is error");

            Map<String, String> params = new HashMap<>();
            params.put("", noSatisfiedCondition.conditionName());
            params.put("msg", errorMessage);
            StringBuilder sb = new StringBuilder();
            // Builds cdlist with one entry per task, written as description#conditions followed by
            // "_", so two tasks give "descA#condsA_descB#condsB_" with a trailing separator; map
            // order is unspecified.
            for (String id : tasks.keySet()) {
                DownloadTask task = tasks.get(id);
                sb.append(DownloadLogUtil.describeInvalidRequest(task.getRequest()));
                sb.append("#");
                sb.append(task.getParams().getConditions());
                sb.append("_");
            }
            params.put("cdlist", sb.toString());
            EventReporter.reportEvent("", "", System.currentTimeMillis(), params);
        }
    }

    /**
     * Returns a new map, never null, and a null input yields an empty one. Tasks are skipped when
     * validateRequest reports a problem or the first child request is missing.
     */
    private Map<String, DownloadTask> filterWifiTasks(Map<String, DownloadTask> tasks) {
        Map<String, DownloadTask> wifiTasks = new HashMap<>();
        if (tasks != null) {
            for (String id : tasks.keySet()) {
                DownloadTask task = tasks.get(id);
                DownloadRequest request = task.getRequest();
                // A non-null result from validateRequest means the request is invalid, so the task
                // is left out.
                if (DownloadRequest.validateRequest(request) != null) {
                    continue;
                }
                TaskInfo taskInfo = request.getStageRequest().getChildRequest(0);
                if (taskInfo == null) {
                    continue;
                }
                String downloadUrl = taskInfo.getDownloadUrl();
                Logger2.logDebug(TAG, "check task url:" + downloadUrl);
                // Parsing failures are caught per task, so one bad URL only drops that task and
                // the loop goes on.
                try {
                    if ("3".equals(Uri.parse(downloadUrl).getQueryParameter("type"))) {
                        wifiTasks.put(id, task);
                    }
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        }
        return wifiTasks;
    }

    private boolean hasWifiTask(Map<String, DownloadTask> tasks) {
        Map<String, DownloadTask> wifiTasks = filterWifiTasks(tasks);
        if (wifiTasks == null || wifiTasks.isEmpty()) {
            Logger2.logDebug(TAG, "no wifi auto download task");
            return false;
        }
        return true;
    }

    /**
     * Wi-Fi counts only for an active network that is connected, connecting or roaming and has
     * type TYPE_WIFI; no active network, another type or any exception while querying gives false.
     */
    private boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null && (networkInfo.isConnectedOrConnecting() || networkInfo.isRoaming())) {
                return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The condition check runs only if the tasks include a Wi-Fi auto-download task, and a null
     * map counts as having none. Exceptions are printed and swallowed.
     */
    public void checkAutoDownload(Condition noSatisfiedCondition, Map<String, DownloadTask> tasks) {
        try {
            if (hasWifiTask(tasks)) {
                Logger2.logDebug(TAG, "doubleCheckByPhoneStatus");
                checkAutoDownloadCondition(noSatisfiedCondition, tasks);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
