/*
 * Reads upgrade.properties from the directory named by the stubserver.data system property
 * (default stubs/stubserver) and, for every key ending in ".apk", makes sure the file that key's
 * value names exists. A missing file is built through InstallerHost.buildApk from the matching
 * versionCode and versionName keys and copied into place, while an existing file is left alone, so
 * prepare can run again without rebuilding.
 */
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Host side of the self-update: the update package that the stand-in server holds
 * (stubs/stubserver/upgrade.properties) is built as a real APK when absent. (The platform's package
 * installer is Robolectric's: a committed session succeeds at once.)
 */
public final class UpgradeHost {
    private UpgradeHost() {
    }

    /** builds the APK files named in upgrade.properties that do not exist yet */
    public static void prepare() throws Exception {
        Properties p = new Properties();
        File data = new File(System.getProperty("stubserver.data", "stubs/stubserver"), "upgrade.properties");
        try (Reader in = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        for (String key : p.stringPropertyNames()) {
            if (!key.endsWith(".apk")) {
                continue;
            }
            // Drops the ".apk" suffix: key "com.x.apk" gives "com.x", which then finds
            // "com.x.versionCode" and "com.x.versionName".
            String pkg = key.substring(0, key.length() - 4);
            File target = new File(p.getProperty(key).trim());
            if (target.isFile()) {
                continue;
            }
            // A missing or non-numeric versionCode ends prepare with an exception; versionName
            // falls back to an empty string.
            File apk = InstallerHost.buildApk(pkg, Integer.parseInt(p.getProperty(pkg + ".versionCode").trim()),
                    p.getProperty(pkg + ".versionName", "").trim(), "App installer");
            target.getParentFile().mkdirs();
            Files.copy(apk.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("== upgrade apk: " + target);
        }
    }

}
