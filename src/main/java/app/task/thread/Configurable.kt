package app.task.thread

/**
 * Configuration handed to a [TaskExecutor] when the queue starts it.
 */
interface Configurable
