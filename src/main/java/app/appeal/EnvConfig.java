/*
 * Picks the service hosts and web page URLs used by the appeal code, and keeps the debug
 * environment switches in preferences. Every URL getter follows one pattern: if isProduction
 * holds, it returns the production constant; otherwise it returns the test constant when isTestEnv
 * holds, and the production constant when it does not. setEnvFlags writes the two preference
 * switches that isGrayEnv, isReleaseEnv and isTestEnv read back, and each switch counts only when
 * isDebugApk is true. HeaderInterceptor uses isGrayUrl to tag requests and reads isProduction to
 * choose its signing key.
 */
package app.appeal;

import android.text.TextUtils;

import com.nearme.common.util.AppUtil;

import app.detail.util.PreferenceHelper2;

public class EnvConfig
{

    /**
     * Package-private, unlike the other hosts; isGrayUrl matches request URLs against this prefix
     * and PROD_AUDIT_HOST.
     */
    static final String PROD_API_HOST = "https://api.vendor.example";

    private static final String PROD_AUDIT_HOST = "https://audit.vendor.example";

    private static final String PROD_GAME_HOST = "https://game.vendor.example";

    private static final String DEBUG_API_HOST = "https://audit-test.vendor-test.example";

    private static final String DEBUG_GAME_HOST = "https://game-test.vendor-test.example";

    private static final String RELEASE_API_HOST = "https://store-test.vendor-test.example";

    private static final String PROD_ACTIVITY_URL = "https://activity.vendor.example/staticActivity/Pel8xX/htmls/index.html?actId=60034&preload=1";

    private static final String GRAY_ACTIVITY_URL = "http://activity.vendor.example/staticActivity/Mr5LAP/htmls/index.html?actId=60018&preload=1";

    private static final String PROD_UNFILED_APPEAL_URL = "https://activity.vendor.example/staticActivity/unfiledAppeal/htmls/index.html";

    private static final String GRAY_UNFILED_APPEAL_URL = "http://activity.vendor.example/staticActivity/unfiledAppeal/htmls/index.html?gray=1";

    /**
     * Because isProduction returns true, this yields PROD_API_HOST; the test host would come back
     * only on a debug build with both preference switches off.
     */
    public static String getApiHost(){
        if (isProduction()) {
            return PROD_API_HOST;
        } else {
            if(isTestEnv()){
                return RELEASE_API_HOST;
            }else{
                //以正式的为准
                return PROD_API_HOST;
            }
        }
    }

    public static String getAuditHost(){
        if (isProduction()) {
            return PROD_AUDIT_HOST;
        } else {
            if(isTestEnv()){
                return DEBUG_API_HOST;
            }else{
                //以正式的为准
                return PROD_AUDIT_HOST;
            }
        }
    }

    public static String getGameHost(){
        if (isProduction()) {
            return PROD_GAME_HOST;
        } else {
            if(isTestEnv()){
                return DEBUG_GAME_HOST;
            }else{
                //以正式的为准
                return PROD_GAME_HOST;
            }
        }
    }

    public static String getActivityUrl(){
        if (isProduction()) {
            return PROD_ACTIVITY_URL;
        } else {
            if(isTestEnv()){
                return GRAY_ACTIVITY_URL;
            }else{
                //以正式的为准
                return PROD_ACTIVITY_URL;
            }
        }
    }

    /**
     * Appeal page for an app whose ICP filing is missing; it lives next to the activity pages on
     * the same host as getActivityUrl.
     */
    public static String getUnfiledAppealUrl(){
        if (isProduction()) {
            return PROD_UNFILED_APPEAL_URL;
        } else {
            if(isTestEnv()){
                return GRAY_UNFILED_APPEAL_URL;
            }else{
                //以正式的为准
                return PROD_UNFILED_APPEAL_URL;
            }
        }
    }

    /**
     * Returns false, so every preference-based switch below evaluates to false whatever
     * setEnvFlags stored.
     */
    public static boolean isDebugApk(){
        return false;
    }

    public static boolean isProduction(){
        return true;
    }

    /**
     * True only when the gray switch stored by setEnvFlags is set and the build is a debug one; an
     * absent key reads as false.
     */
    public static boolean isGrayEnv(){
        return PreferenceHelper2.getBoolean(AppUtil.getAppContext(), "appdetail_key_gray_env_in_debug_apk", false) && isDebugApk();
    }

    public static boolean isReleaseEnv(){
        return PreferenceHelper2.getBoolean(AppUtil.getAppContext(), "appdetail_key_release_env_in_debug_apk", false) && isDebugApk();
    }

    /**
     * Test mode means a debug build with neither switch set; setting the gray or release switch
     * sends every getter back to its production value.
     */
    private static boolean isTestEnv(){
        boolean grayEnv = PreferenceHelper2.getBoolean(AppUtil.getAppContext(), "appdetail_key_gray_env_in_debug_apk", false);

        boolean releaseEnv = PreferenceHelper2.getBoolean(AppUtil.getAppContext(), "appdetail_key_release_env_in_debug_apk", false);

        return isDebugApk() && !grayEnv && !releaseEnv;
    }

    /**
     * Writes both keys on every call, so passing false clears a switch set earlier.
     */
    public static void setEnvFlags(boolean isReleaseEnv, boolean isGrayEnv){
        PreferenceHelper2.putBoolean(AppUtil.getAppContext(), "appdetail_key_release_env_in_debug_apk", isReleaseEnv);

        PreferenceHelper2.putBoolean(AppUtil.getAppContext(), "appdetail_key_gray_env_in_debug_apk", isGrayEnv);
    }

    /**
     * Example: with the gray switch on in a debug build, a URL starting with PROD_API_HOST gives
     * true, while a null URL, an empty URL or a game-host URL gives false.
     */
    public static boolean isGrayUrl(String url){
        return isGrayEnv() && !TextUtils.isEmpty(url) && (url.startsWith(PROD_AUDIT_HOST) || url.startsWith(PROD_API_HOST));
    }
}
