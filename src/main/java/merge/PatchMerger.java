/*
 * Forwards every argument unchanged to PatchApplier.applyPatch and returns its result code as is;
 * only the applier uses tmpFilePath and exeThreads.
 */
package merge;

import app.patch2.PatchApplier;

/**
 * Merges a downloaded patch with the installed APK into the full new APK.
 * Returns 0 when the merged file is complete, 15 when the patch file is not yet long enough
 * (call again with a larger currentLength), other codes on failure.
 */
public class PatchMerger {
    public static int merge(String srcApkFilePath, String patchFilePath, String finalFilePath,
                            String baseFileName, String tmpFilePath, long currentLength, int exeThreads) {
        return PatchApplier.applyPatch(srcApkFilePath, patchFilePath, finalFilePath, baseFileName,
                tmpFilePath, currentLength, exeThreads);
    }
}
