/*
 * Stand-in server part for the maker's update server and web pages (see StubServer):
 *   GET /upgrade/check?pkg=&versionCode=   -> UpgradeInfo (JSON): upgradeFlag 2 with the update held for
 *                                             pkg when its versionCode is newer than the one sent, else 1
 *   GET /upgrade/download?pkg=             -> the APK file of that update
 *   GET <page path>                        -> an HTML page from web-pages.properties (any host)
 * Data: upgrade.properties (the updates held, by package), web-pages.properties (the pages).
 */
package stubserver;

import com.heytap.upgrade.model.UpgradeInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Properties;

final class UpgradePages {
    private UpgradePages() {
    }

    /** the version compare: only a held update newer than the caller's version is offered */
    static UpgradeInfo check(Properties data, String pkg, String versionCode, String host) throws Exception {
        UpgradeInfo info = new UpgradeInfo();
        long sent;
        try {
            sent = Long.parseLong(versionCode.trim());
        } catch (NumberFormatException e) {
            sent = 0;
        }
        String held = data.getProperty(pkg + ".versionCode");
        if (held == null || Long.parseLong(held.trim()) <= sent) {
            info.upgradeFlag = 1;
            info.versionCode = (int) sent;
            return info;
        }
        info.upgradeFlag = 2;
        info.versionCode = Integer.parseInt(held.trim());
        info.versionName = data.getProperty(pkg + ".versionName", "");
        info.upgradeComment = data.getProperty(pkg + ".comment", "");
        info.downUrl = "https://" + host + "/upgrade/download?pkg=" + java.net.URLEncoder.encode(pkg, "UTF-8");
        File apk = apkFile(data, pkg);
        if (apk != null && apk.isFile()) {
            info.apkFileSize = apk.length();
            info.md5 = md5(Files.readAllBytes(apk.toPath()));
        }
        return info;
    }

    /** the update's APK file named by the data ("pkg.apk"), or null */
    static File apkFile(Properties data, String pkg) {
        String path = data.getProperty(pkg + ".apk");
        return path == null ? null : new File(path.trim());
    }

    /** the APK bytes, or null when the data holds none */
    static byte[] download(Properties data, String pkg) throws IOException {
        File apk = apkFile(data, pkg);
        return apk != null && apk.isFile() ? Files.readAllBytes(apk.toPath()) : null;
    }

    /** an HTML page for the path, or null when web-pages.properties has none */
    static byte[] page(Properties pages, String path) {
        String title = pages.getProperty(path + ".title");
        if (title == null) {
            return null;
        }
        String body = pages.getProperty(path + ".body", "");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1><p>" + escape(body) + "</p></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
