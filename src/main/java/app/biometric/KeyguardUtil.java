/*
 * Reports whether the device has a secure lock screen, asking KeyguardManager through the given
 * context.
 */
package app.biometric;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardUtil {
    /**
     * 是否设置了安全锁屏（PIN、图案或密码）
     */
    public static boolean isKeyguardSecure(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }
}
