/*
 * A single-method hook; each implementation decides what, if anything, changes between block
 * calls.
 */
package strategy;

/**
 * Step run when a block call of a file ends, before the next block is handed out.
 */
public interface SplitStrategy {
    void apply();
}
