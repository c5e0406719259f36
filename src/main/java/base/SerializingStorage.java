/*
 * Lookups check memory first and then the record file, caching only successful reads; save updates
 * memory before writing the file, and remove drops both. In memory, records are keyed by request
 * id and absolute path, but on disk they are stored by path alone.
 */
package base;

import app.download.breakpoint.BreakpointStore;
import app.serial.Serializer;

import com.nearme.thor.core.breakpoint.BreakpointInfo;
import com.nearme.thor.core.file.FileRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import storage.FileUtils;

/**
 * Breakpoint store of the engine: each record is kept in memory and written, through the injected
 * serializer, next to the download's temp files (<folder>/<temp dir>/<file name>.breakpoint), so a
 * download started again (even after a restart) resumes from its blocks' positions.
 */
public class SerializingStorage implements BreakpointStore {

    private final Serializer serializer;
    private final Map<String, BreakpointInfo> cache = new ConcurrentHashMap<>();

    public SerializingStorage(Serializer serializer) {
        this.serializer = serializer;
    }

    private static String key(FileRequest request) {
        return request.getId() + "#" + request.getFile().getAbsolutePath();
    }

    private static File storeFile(FileRequest request) {
        File file = request.getFile().getAbsoluteFile();
        // The record sits in the temp directory FileUtils derives from the file's parent folder,
        // named after the file with .breakpoint added, so its location depends only on the path.
        return new File(FileUtils.getTmpDirPath(file.getParent()), file.getName() + ".breakpoint");
    }

    @Override
    public BreakpointInfo find(FileRequest request) {
        if (request == null || request.getFile() == null) {
            return null;
        }
        BreakpointInfo info = cache.get(key(request));
        if (info != null) {
            return info;
        }
        File file = storeFile(request);
        if (!file.exists()) {
            return null;
        }
        try {
            // Any failure, including a corrupt or unreadable file, reads as no record; the file
            // itself is left in place.
            info = serializer.deserialize(Files.readAllBytes(file.toPath()), BreakpointInfo.class, null);
        } catch (Throwable e) {
            info = null;
        }
        // Misses are not cached, so a later call checks the disk again.
        if (info != null) {
            cache.put(key(request), info);
        }
        return info;
    }

    @Override
    public BreakpointInfo query(FileRequest request) {
        return find(request);
    }

    @Override
    public BreakpointInfo create(FileRequest request) {
        // The new record is neither cached nor written; it only persists once save is called with
        // it.
        return new BreakpointInfo(request.getId(), request.getUrl());
    }

    @Override
    public synchronized void save(FileRequest request, BreakpointInfo info) throws IOException {
        // Memory is updated before the write, so if writing throws, find still returns the new
        // record from memory.
        cache.put(key(request), info);
        File file = storeFile(request);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        byte[] bytes = serializer.serialize(info);
        // FileOutputStream truncates an existing file, so each save replaces the whole record.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    @Override
    public void remove(FileRequest request) {
        if (request == null || request.getFile() == null) {
            return;
        }
        cache.remove(key(request));
        File file = storeFile(request);
        if (file.exists()) {
            file.delete();
        }
    }
}
