/*
 * A download looks up its record with find or query and starts from create when none exists. It
 * keeps the record current with save and drops it with remove.
 */
package app.download.breakpoint;

import com.nearme.thor.core.breakpoint.BreakpointInfo;
import com.nearme.thor.core.file.FileRequest;

import java.io.IOException;

/**
 * Where the engine keeps each download's breakpoint record, so a later start resumes it.
 */
public interface BreakpointStore {

    /** The stored record, or null. */
    BreakpointInfo find(FileRequest request);

    /** Same as find; the name the progress readers use. */
    BreakpointInfo query(FileRequest request);

    /** A new empty record for the request (not stored until save). */
    BreakpointInfo create(FileRequest request);

    /**
     * After an IOException, the caller cannot count on the record being stored.
     */
    void save(FileRequest request, BreakpointInfo info) throws IOException;

    void remove(FileRequest request);
}
