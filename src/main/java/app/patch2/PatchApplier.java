/*
 * Static front for app.patch.PatchApplier that keeps one session per patchId so a later call with
 * the same patchId can reuse it. A stored session is reused only when it reports the resume offset
 * reached; otherwise it is released and replaced. After the merge, any result other than 15
 * releases the session and drops it, along with the flag for the patchPath.
 */
package app.patch2;

import com.google.archivepatcher.applier.PatchFormatException;

import java.util.HashMap;
import java.util.Map;

public class PatchApplier {
    private static Map<String, app.patch.PatchApplier> patchSessions = new HashMap<String, app.patch.PatchApplier>();
    private static Map<String, Boolean> patchFlags = new HashMap<String, Boolean>();

    private static int initLevel = -1;

    /**
     * 合并 patch，返回结果码：401 patch 格式异常，208 内存不足；结果码为 15 时保留该 patchId 的会话
     */
    public static int applyPatch(String oldApkPath, String patchPath, String newApkPath, String patchId, String htmlMd5, long resumeSize, int workerCount) {


        if (initLevel <= 0) {
            initLevel = 1;
        }

        // Stays 999 when the merge throws anything other than a PatchFormatException or an
        // OutOfMemoryError.
        int result = 999;

        app.patch.PatchApplier patchApplier = patchSessions.get(patchId);
        if (patchApplier == null) {
            patchApplier = new app.patch.PatchApplier();
            patchSessions.put(patchId, patchApplier);
        } else if (!patchApplier.isOffsetReached(resumeSize)) {
            patchApplier.release();
            patchSessions.remove(patchId);
            patchApplier = new app.patch.PatchApplier();
            patchSessions.put(patchId, patchApplier);
        }
        patchApplier.setWorkerCount(workerCount);

        try {
            result = patchApplier.applyPatch(oldApkPath, patchPath, newApkPath, patchId, htmlMd5, resumeSize);
        } catch (Throwable e) {
            e.printStackTrace();
            if (e instanceof PatchFormatException) {
                result = 401;
            } else if (e instanceof OutOfMemoryError) {
                result = 208;
            }
        }
        if (result != 15) {
            patchApplier.release();
            patchSessions.remove(patchId);
            // patchFlags is keyed by patchPath, not by patchId.
            patchFlags.remove(patchPath);
        }
        System.out.println("PatchV2 result:"+result);
        return result;
    }
}
