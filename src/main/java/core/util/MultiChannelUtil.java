/*
 * Adds, detects and strips the mc=1 query marker on URLs, and reports when a 302 response carries
 * a channel.
 */
package core.util;

import app.util.StringUtils;

public class MultiChannelUtil {
    public static String appendMcParam(String url) {
        return UrlUtils.setUrlParam(url, "mc", "1");
    }

    public static boolean isRedirectChannel(int statusCode, String url, String channelType) {
        // Every 302 is logged, but true also needs a non-empty URL and channel type.
        if (statusCode == 302) {
            LogManager.logWarning("DlCore-MultiChannelUtil", "happen 302 channelType:" + channelType);
            if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(channelType)) {
                return true;
            }
        }
        return false;
    }

    public static String removeMcParam(String url) {
        // Only the form "&mc=1" triggers removal, so a URL whose query starts with mc=1 is
        // returned unchanged.
        if (url != null && url.contains("&mc=1")) {
            LogManager.logWarning("DlCore-MultiChannelUtil", "removeParam originUrl:" + url);
            url = UrlUtils.updateUrlParam(url, "mc");
        }
        return url;
    }
}
