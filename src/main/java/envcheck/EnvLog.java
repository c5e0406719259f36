/*
 * Writes debug messages under the tag "EnvCheck" only while debugEnabled is true, and writes
 * errors under a tag that names the calling class, method and line.
 */
package envcheck;

import android.util.Log;

public class EnvLog {

    private static boolean debugEnabled;

    public static void debug(String msg) {
        if (!debugEnabled) {
            return;
        }

        // Messages of 1024 chars or more are logged in 1024-char chunks, with the remainder last.
        if (msg.length() < 1024) {
            Log.d("EnvCheck", msg);
        } else {
            String chunk;
            while (msg.length() > 1024) {
                chunk = msg.substring(0, 1024);
                msg = msg.replace(chunk, "");
                Log.d("EnvCheck", chunk);
            }

            Log.d("EnvCheck", msg);
        }
    }

    public static void error(String msg) {
        Log.e("EnvCheck_" + getCallerTag(), msg);
    }

    /**
     * get the caller(4th) class.methodName(line) of method
     */
    private static String getCallerTag() {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        if (caller == null) {
            return "EnvCheck";
        }

        String fileName = caller.getClassName();
        fileName = fileName.substring(fileName.lastIndexOf(".") + 1);
        return String.format("%s.%s(Line:%d)", fileName, caller.getMethodName(), caller.getLineNumber());
    }
}
