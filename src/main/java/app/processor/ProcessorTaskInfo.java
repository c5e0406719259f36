package app.processor;

/**
 * What a processor is given about the task it works for.
 */
public interface ProcessorTaskInfo {
}
