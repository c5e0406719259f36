// Stand-in for com.google.archivepatcher.applier.PatchFormatException (archive-patcher, not served on
// Maven Central): the error app/patch/PatchApplier throws for a bad value in a patch.
package com.google.archivepatcher.applier;

import java.io.IOException;

public class PatchFormatException extends IOException {
    public PatchFormatException(String message) {
        super(message);
    }
}
