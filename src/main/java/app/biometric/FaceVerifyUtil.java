/*
 * Answers whether biometric or face verification can be used. It combines androidx
 * BiometricManager checks, the secure lock screen state, a feature flag and a Settings.Secure
 * switch whose key depends on the version code from OplusOsVersion.
 */
package app.biometric;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.biometric.BiometricManager;

import featureflag.FeatureFlags;

/**
 * 人脸识别工具类
 */
public class FaceVerifyUtil {

    /**
     * Version codes 19, 20 and 21 read one key; every other code, including the fallback 0, reads
     * the other.
     */
    private static String getVerifySwitchKey() {
        int oplusOSVersion = OplusOsVersion.getOplusVersionCode();
        if (oplusOSVersion == 19 || oplusOSVersion == 20 || oplusOSVersion == 21) {
            return "coloros_face_security_verify_switch";
        } else {
            return "oplus_customize_face_security_verify_switch";
        }
    }

    /**
     * True only when a weak-class biometric is both present and enrolled.
     */
    public static boolean isBiometricReady(Context context) {
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * 设备是否有生物识别硬件
     */
    public static boolean isBiometricSupported(Context context) {
        // Any result other than no-hardware counts as supported, so hardware with nothing enrolled
        // still returns true.
        final int authResult = BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        return authResult != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    }

    /**
     * 设备是否可以使用人脸识别验证
     */
    public static boolean isFaceCanBeUsedForVerify(Context context) {
        // All three checks run before the combined test, so the log always shows each value.
        boolean enableNewFaceFeature = isFaceEnabledForDevice(context);
        boolean isKeyguardSecure = KeyguardUtil.isKeyguardSecure(context);
        boolean isFaceSwitchOpen = isVerifyFaceSwitchOpen(context);
        Log.d("BiometricUtil", "isFaceCanBeUsedForVerify " + FeatureFlags.switchValue + " , " + enableNewFaceFeature + " , " + isKeyguardSecure + " , "+isFaceSwitchOpen);
        return FeatureFlags.enabled && enableNewFaceFeature && isKeyguardSecure && isFaceSwitchOpen;
    }

    /**
     * sdk 是否大于等于R
     */
    public static boolean isSdkAtLeastR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    private static boolean isVerifyFaceSwitchOpen(Context context) {
        boolean isOpen = false;
        if (isSdkAtLeastR()) {
            try {
                // A missing key reads as -1 and only a stored 1 counts as open; below Android R
                // the switch is never read and the result is false.
                int isOpenInt = Settings.Secure.getInt(context.getContentResolver(), getVerifySwitchKey(), -1);
                if (isOpenInt == 1) {
                    isOpen = true;
                }
                Log.d("BiometricUtil", "isVerifyFaceSwitchOpen result: " + isOpen);
            } catch (Exception e) {
                Log.d("BiometricUtil", "isVerifyFaceSwitchOpen: " + e);
            }
        }
        return isOpen;
    }

    private static boolean isFaceEnabledForDevice(Context context) {
        return true;
    }


}
