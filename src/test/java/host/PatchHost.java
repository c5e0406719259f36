/*
 * Reads patch.properties and builds any old or new APK it names that is missing, so the patch flow
 * has real files on both ends. Keys ending in ".old" get version 1 and keys ending in ".new" get
 * version 2, each built by InstallerHost with one arm64-v8a library and copied to the path the key
 * gives. Files that are already present are left untouched.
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
 * Host side of the delta-patch service: the APKs that the stand-in patch server makes its patches
 * between (stubs/stubserver/patch.properties, old = version 1, new = version 2 of the package) are
 * built as real APKs when absent, so an install of the old one runs through the whole job.
 */
public final class PatchHost {
    private PatchHost() {
    }

    /** builds the APK files named in patch.properties that do not exist yet */
    public static void prepare() throws Exception {
        Properties p = new Properties();
        // The stubserver.data system property can move the data folder; without it the relative
        // default is used.
        File data = new File(System.getProperty("stubserver.data", "stubs/stubserver"), "patch.properties");
        try (Reader in = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        for (String key : p.stringPropertyNames()) {
            boolean old = key.endsWith(".old");
            // Only "<pkg>.old" and "<pkg>.new" keys name files; other keys such as "<pkg>.label"
            // are skipped here and read only as labels.
            if (!old && !key.endsWith(".new")) {
                continue;
            }
            // Both suffixes are four characters long, so "com.example.tiny.old" gives
            // "com.example.tiny".
            String pkg = key.substring(0, key.length() - 4);
            File target = new File(p.getProperty(key).trim());
            if (target.isFile()) {
                continue;
            }
            // Old builds as versionCode 1 and name "1.0", new as versionCode 2 and name "2.0"; the
            // label falls back to the package name.
            int version = old ? 1 : 2;
            File apk = InstallerHost.buildApk(pkg, version, version + ".0", p.getProperty(pkg + ".label", pkg).trim(),
                    "arm64-v8a");
            // The parent is taken from the absolute path, so a bare file name still gets a folder
            // to create.
            target.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(apk.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("== patch apk: " + target);
        }
    }
}
