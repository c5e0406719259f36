package app.processor;

/**
 * Handed to a processor with each event of its child download; the completion objects carry the
 * dispatcher, the processor, the child and its snapshot, so the processor can answer back.
 */
public interface ProcessorCallback extends ProcessorTaskInfo {
}
