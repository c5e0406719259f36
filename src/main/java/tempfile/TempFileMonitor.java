/*
 * Tracks temporary download files per temp directory, mapping each directory to a DelegateCache
 * around the request engine's cache. checkExists registers a request's temp file the first time it
 * sees it, then asks that cache whether the file is valid. unregisterObserver removes the entry
 * and drops the directory once its cache is empty. The map is a plain HashMap, so each method that
 * touches it is synchronized on the single instance.
 */
package tempfile;

import app.util.StringUtils;
import com.nearme.thor.core.file.FileCall;
import com.nearme.thor.core.file.FileRequest;
import core.util.DefaultLogger;
import logging.Logger2;
import storage.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class TempFileMonitor {
    private static volatile TempFileMonitor instance;
    private final Map<String, DelegateCache> observers = new HashMap<>();
    private Logger2 logger;

    private TempFileMonitor(Logger2 logger) {
        this.logger = logger;
    }

    /**
     * Double-checked creation on a volatile field; the logger passed on the first call that
     * creates the instance is kept, and later loggers are ignored.
     */
    public static TempFileMonitor getInstance(Logger2 logger) {
        if (instance == null) {
            synchronized (TempFileMonitor.class) {
                if (instance == null) {
                    instance = new TempFileMonitor(logger);
                }
            }
        }
        return instance;
    }

    private synchronized void registerObserver(FileCall call, FileRequest request) {
        getLogger().debug("TempFileMonitor", "registerTmpFileObserver for " + request);

        String filePath = request.getFile().getParent();
        String path = FileUtils.getTmpDirPath(filePath);
        // When the path fails this check nothing is stored, so checkExists finds no cache and
        // reports true.
        if (StringUtils.isEmpty(path)) {
            return;
        }

        Cache.Entry entry = new Cache.Entry();
        entry.url = request.getId();
        entry.key = FileUtils.getDownloadTempName(request.getFile().getName());
        entry.path = FileUtils.getTempFilePath(request.getFile());

        // The first request in a directory creates its cache, and later requests add to the
        // existing one.
        if (!observers.containsKey(path)) {
            DelegateCache cache = new DelegateCache(call.getEngine().getCache(), path, getLogger());
            observers.put(path, cache);
            cache.put(entry);
        } else {
            observers.get(path).put(entry);
        }
    }

    public Logger2 getLogger() {
        if (logger == null) {
            // Falls back to a DefaultLogger when the instance was built with a null logger.
            logger = new DefaultLogger();
        }
        return logger;
    }

    public synchronized boolean checkExists(FileCall call, FileRequest request) {
        String filePath = request.getFile().getParent();
        String path = FileUtils.getTmpDirPath(filePath);
        String fileName = FileUtils.getDownloadTempName(request.getFile().getName());
        // 尚未登记该临时文件时先注册
        if (!observers.containsKey(path) || !observers.get(path).contains(fileName)) {
            // Java monitors are reentrant, so calling the synchronized registerObserver from here
            // does not block.
            registerObserver(call, request);
        }
        DelegateCache cache = observers.get(path);
        return null != cache ? cache.isValid(fileName) : true;
    }

    public synchronized void unregisterObserver(FileRequest request) {
        getLogger().debug("TempFileMonitor", "unregisterTmpFileObserver for " + request);

        String filePath = request.getFile().getParent();
        String path = FileUtils.getTmpDirPath(filePath);
        if (observers.containsKey(path)) {
            DelegateCache cache = observers.get(path);
            cache.remove(FileUtils.getDownloadTempName(request.getFile().getName()));
            if (!cache.hasEntries()) {
                observers.remove(path);
            }
        }
    }
}
