/*
 * Holds the current log sink for Logger2. The field is volatile, so a sink installed on one thread
 * is used by logging on any other.
 */
package app.percent

/**
 * Holds the sink that [Logger2] writes to; DownloadManagerFactory.reportRecord installs it.
 */
object RecordReporter {

    @Volatile
    var record: DownloadRecord? = null
        private set

    fun report(record: DownloadRecord?) {
        this.record = record
    }
}
