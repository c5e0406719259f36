/*
 * Two volatile values shared across threads, both zero until someone sets them.
 */
package engine

/**
 * Figures the download client hands to the engine when it starts: time already spent and progress
 * already made by the downloads it restores.
 */
object EngineSettings {
    @Volatile
    var elapsedTime: Long = 0

    @Volatile
    var progress: Int = 0
}
