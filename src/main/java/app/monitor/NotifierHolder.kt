package app.monitor

/**
 * 持有notifier引用
 */
class NotifierHolder(private val notifier: Notifier?) {
}
