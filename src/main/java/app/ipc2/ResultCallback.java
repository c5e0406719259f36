package app.ipc2;

/**
 * Marks a side of the plugin IPC link that takes ApiResult replies (BackgroundService hands them
 * to its onResult, ResultDispatcher to the waiting DataCallback).
 */
public interface ResultCallback {
}
