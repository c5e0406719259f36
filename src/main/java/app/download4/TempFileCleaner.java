/*
 * Deletes a downloaded file and its temporary pieces. It first removes the file named fileName
 * directly in downloadDir. It then removes every entry in downloadDir/.tmp whose name starts with
 * fileName followed by a dot.
 */
package app.download4;

import java.io.File;
import java.io.FilenameFilter;

public class TempFileCleaner {
    public static void deleteTempFiles(String downloadDir, String fileName) {
        deleteFileIn(downloadDir, fileName);
        String tmpDir = downloadDir + File.separator + ".tmp";
        File tmpDirFile = new File(tmpDir);
        if (tmpDirFile.exists()) {
            File[] files = tmpDirFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // For example, fileName "a.apk" matches "a.apk.1" and "a.apk.part", but not
                    // "a.apk" or "a.apkx".
                    return name.startsWith(fileName + ".");
                }
            });
            if (files != null) {
                for (File file : files) {
                    // Delete results are ignored, and a matching directory that still holds files
                    // is left in place.
                    file.delete();
                }
            }
        }

    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

    }

    private static void deleteFileIn(String downloadDir, String fileName) {
        String path = downloadDir + File.separator + fileName;
        deleteFile(path);
    }
}
