/*
 * Receives reports from the monitors as a source tag and message.
 */
package app.monitor

interface Notifier {
    fun report(tag: String, message: String)
}
