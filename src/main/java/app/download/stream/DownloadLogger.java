/*
 * info and error are keyed by the written file's path; progress is keyed by a task key with a
 * block index, start position and byte count.
 */
package app.download.stream;

/**
 * Reports of the writer thread for one file: a chunk written (progress), the file complete (info),
 * or writing failed (error).
 */
public interface DownloadLogger {

    void info(String writeFilePath);

    void error(String writeFilePath, Exception ex);

    void progress(String writeTaskKey, int index, long startPos, long bytes);
}
