/*
 * File helpers for deleting, reading, measuring and writing files by path, built on java.io.File.
 * Most methods report failure through their return value rather than an exception. Deleting
 * returns false, reading returns whatever was read before an error, and the length check returns
 * 0. writeFile can throw IOException from creating a new file.
 */
package thor.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;

public class FileUtil2 {
    public static final String separator = File.separator;
    /**
     * Read once at class load; resolves the primary external storage directory path.
     */
    public static final String externalRoot = Environment.getExternalStorageDirectory().getPath();

    /**
     * Deletes a file. If the plain delete fails on an existing file, the file is
     * renamed with a timestamp suffix and the renamed file is deleted.
     *
     * @param deletingFile file to be deleted.
     * @return [true] if the file is successfully deleted,
     * [false] otherwise
     */
    public static boolean deleteFile(File deletingFile) {
        boolean result = false;

        if (deletingFile.exists()) {
            result = deletingFile.delete();
        }

        // Runs when delete failed or the file was missing. A regular file that still exists gets
        // the current millisecond time appended to its path, for example /a/b.tss becoming
        // /a/b.tss123456, and the renamed file is deleted.
        if (!result) {
            if (deletingFile.isFile()) {
                if (deletingFile.exists()) {
                    long timestamp = System.currentTimeMillis();
                    File nameFile = new File(deletingFile.getAbsolutePath() + timestamp);
                    // If the rename fails, nameFile does not exist, so its delete returns false
                    // and so does this method.
                    deletingFile.renameTo(nameFile);
                    result = nameFile.delete();
                }
            }
        }

        return result;
    }

    public static boolean deleteFileByPath(String path) {
        try {
            return deleteFile(new File(path));
        } catch (Throwable th) {
            return false;
        }
    }

    public static StringBuffer readFileToString(String filePath) {
        StringBuffer result = new StringBuffer();
        // readLine strips line endings, so a multi-line file comes back as one joined string. On
        // IOException, including a missing file, the content read so far is returned, possibly
        // empty.
        try (BufferedReader br = new BufferedReader(new FileReader(new File(filePath)))) {
            String str;
            while ((str = br.readLine()) != null) {
                result.append(str);
            }
            br.close();
        } catch (IOException e) {
        }
        return result;
    }

    public static long getFileLength(String filePath) {
        File file = new File(filePath);
        // Directories and missing paths both report 0, the same as an empty file.
        if (file.exists() && file.isFile()) {
            return file.length();
        } else {
            return 0;
        }
    }


    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }


    public static boolean writeFile(String path, String content) throws IOException {
        // Returns false without touching the disk when path or content is null or empty.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(content)) {
            return false;
        }

        File file = new File(path);
        boolean result = false;

        // An existing file is deleted and then recreated by PrintWriter. A new file first gets its
        // parent directories and an empty file.
        if (file.exists()) {
            file.delete();
        } else {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        }
        try (PrintWriter printWriter = new PrintWriter(file);
             BufferedReader bufferedReader = new BufferedReader(new StringReader(content))) {
            String line;
            // Line endings are dropped, so "a\nb" is stored as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                printWriter.write(line);
            }
            printWriter.close();
            bufferedReader.close();
            result = true;
        } catch (Throwable th) {
            Logger2.logWarn("FileUtil", "writeFileNoAppend failed:" + th.getMessage());
        }
        return result;
    }

}
