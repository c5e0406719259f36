/*
 * Sends a crash as a statistics event. buildCrashParams gathers the stack trace, message, activity
 * stack, network name and app version code as string parameters, each with line breaks turned into
 * "#". report then lays caller-supplied extras over them and sends the result under fixed category
 * and event ids. Each collector catches its own failures and yields placeholder text, so one
 * broken source does not drop the rest of the report.
 */
package app.crash;

import android.app.Activity;
import android.text.TextUtils;

import app.activity.ActivityStackManager;

import app.router.CdoRouter;

import app.stat.CdoStatManager;

import com.nearme.common.util.AppUtil;

import com.nearme.network.connect.NetworkConnectivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashReporter {

    /**
     * Replaces every "\n" in reported values so each parameter stays on a single line.
     */
    private static final String FAKE_LINE_SPLITTER = "#";
    private static final String LINE_SPLITTER = "\n";

    public static void report(Throwable e, Map<String, String> mapParams) {

        try {
            Map<String, String> params = buildCrashParams(e);
            if (params == null) {
                params = new HashMap<>();
            }

            if (mapParams != null) {
                // Caller values go in last, so a caller key such as "crash" overrides the
                // collected one.
                params.putAll(mapParams);
            }

            // An Exception here is printed and dropped, so it never reaches the crash handler.
            CdoStatManager.performSimpleEvent("2003", "400", params);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Joins the simple class names of tracked activities in list order, each followed by "-->",
     * e.g. "ActivityStack:MainActivity-->DetailActivity-->". Null entries are skipped, an empty
     * list gives "ActivityStack:" and a failure gives "ActivityStack:null".
     */
    private static String activityStackInfo() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("ActivityStack:");

            List<Activity> list = ActivityStackManager.getInstance().getActivityList();
            if (list != null && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    Activity activity = list.get(i);
                    if (activity != null) {
                        sb.append(activity.getClass().getSimpleName()).append("-->");
                    }
                }
            }
            return sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "ActivityStack:null";
    }

    private static String messageOf(Throwable ex) {
        // A null throwable and a null or empty message all report as the text "null".
        String msg = ex == null ? "" : ex.getMessage();
        if (TextUtils.isEmpty(msg)) {
            msg = "null";
        }
        return msg;
    }

    private static String networkInfo() {
        try {
            NetworkConnectivity networkConnectivity = CdoRouter.getServiceWithContext(NetworkConnectivity.class, AppUtil.getAppContext());
            // Any failure in this chain, including a null at any step, is printed and reported as
            // "network:null".
            return networkConnectivity.getNetworkInfoFromCache().c().getName();
        } catch (Throwable th) {
            th.printStackTrace();
            return "network:null";
        }
    }

    private static String stackTraceOf(Throwable ex) {
        // Stays "null" if printing fails; a null ex throws inside the try and ends up there.
        String throwableStackTrace = "null";
        try (ByteArrayOutputStream os = new ByteArrayOutputStream();
             PrintStream errStream = new PrintStream(os)) {
            ex.printStackTrace(errStream);
            byte[] bytes = os.toByteArray();
            throwableStackTrace = new String(bytes, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return throwableStackTrace;
    }

    private static HashMap<String, String> buildCrashParams(Throwable ex) {
        HashMap<String, String> params = new HashMap<>();
        // If a step fails midway, keys already put are kept and the later ones are simply missing.
        try {
            String crashStack = stackTraceOf(ex);
            crashStack = escapeNewlines(crashStack);

            String crashMessage = messageOf(ex);
            crashMessage = escapeNewlines(crashMessage);

            params.put("crash", crashStack);
            params.put("crash_msg", crashMessage);
            params.put("crash_activity_stack", escapeNewlines(activityStackInfo()));
            params.put("crash_network", escapeNewlines(networkInfo()));
            params.put("app_ver_code", String.valueOf(AppUtil.getAppVersionCode(AppUtil.getAppContext())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private static String escapeNewlines(String input) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        return input.replace(LINE_SPLITTER, FAKE_LINE_SPLITTER);
    }

}
