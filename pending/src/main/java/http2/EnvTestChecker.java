/*
 * Returns EnvDevConfig.isTaphttpTestEnv's answer, or false when that call throws any Throwable.
 */
package http2;

import com.opos.cmn.envdev.api.EnvDevConfig;

public class EnvTestChecker {
    public static boolean isTaphttpTestEnv() {
        boolean result = false;
        try {
            result = EnvDevConfig.isTaphttpTestEnv();
        } catch (Throwable e) {
        }
        return result;
    }
}
