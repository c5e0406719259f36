/*
 * Plain enum of five states, with no fields or methods.
 */
package com.nearme.thor.app.processer;

/**
 * Where a processor (work run on a downloaded file, such as applying a patch) stands.
 */
public enum ProcessorStatus {
    PREPARE,
    RUNNING,
    PAUSED,
    SUCCESS,
    FAILED
}
