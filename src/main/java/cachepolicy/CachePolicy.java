/*
 * Implementations answer both questions with constants and keep no state.
 */
package cachepolicy;

/**
 * How a built cache behaves: whether one lock guards every operation, and whether a file cache
 * keeps a memory layer in front of it.
 */
public interface CachePolicy {

    boolean isThreadSafe();

    boolean keepsMemoryWithFile();
}
