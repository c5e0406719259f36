/*
 * Fixed StageStatus constants, each pairing the shared "download" type with an upper-case name,
 * e.g. ("download", "PAUSED"). Because they are static final, each status is one shared instance
 * for the whole process.
 */
package app.download.state;

import stage.StageStatus;

/**
 * States a download stage reports (type "download"), in the order a download normally passes
 * them: reserved (waiting for its conditions), prepare, start, downloading (progress), the
 * per-child events, downloaded (all children but the last confirmed), then success, or paused /
 * interrupted (stopped with an error) / canceled.
 */
public class DownloadStates {
    /**
     * All thirteen states share one type, so they are told apart by name alone.
     */
    private static final String TYPE = "download";

    public static final StageStatus reserved = new StageStatus(TYPE, "RESERVED");
    public static final StageStatus prepare = new StageStatus(TYPE, "PREPARE");
    public static final StageStatus start = new StageStatus(TYPE, "START");
    public static final StageStatus downloading = new StageStatus(TYPE, "DOWNLOADING");
    /**
     * The four child states report on single child requests, while the rest describe the stage as
     * a whole.
     */
    public static final StageStatus childFileLengthReceiver = new StageStatus(TYPE, "CHILD_FILE_LENGTH_RECEIVER");
    public static final StageStatus childStatusChange = new StageStatus(TYPE, "CHILD_STATUS_CHANGE");
    public static final StageStatus childDownloaded = new StageStatus(TYPE, "CHILD_DOWNLOADED");
    public static final StageStatus childInterrupted = new StageStatus(TYPE, "CHILD_INTERRUPTED");
    public static final StageStatus downloaded = new StageStatus(TYPE, "DOWNLOADED");
    public static final StageStatus success = new StageStatus(TYPE, "SUCCESS");
    public static final StageStatus paused = new StageStatus(TYPE, "PAUSED");
    public static final StageStatus interrupted = new StageStatus(TYPE, "INTERRUPTED");
    public static final StageStatus canceled = new StageStatus(TYPE, "CANCELED");

    /**
     * The constructor is private because only the constants are used.
     */
    private DownloadStates() {
    }
}
