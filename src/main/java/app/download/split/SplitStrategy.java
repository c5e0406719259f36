/*
 * The shown implementations fill the given record's blocks and length and return that same record.
 */
package app.download.split;

import com.nearme.thor.core.breakpoint.BreakpointInfo;
import com.nearme.thor.core.file.FileRequest;

/**
 * Cuts a download into blocks. A record that already has blocks (a resumed download) keeps them.
 */
public interface SplitStrategy {
    BreakpointInfo split(FileRequest request, BreakpointInfo info);
}
