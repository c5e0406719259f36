package tempfile;

/**
 * RateCalculator returns bytes per millisecond averaged since startTimestamp, or 0 when no
 * recalculation is due.
 */
public interface SpeedSampler {
    /**
     * 计算速度
     *
     * @param totalLength 文件总大小
     * @param startOffset 文件初始位置
     * @param startTimestamp 文件传输初始时间
     * @param hadFileOffset 文件传输已经完成的文件大小
     * @param percentage 刷新比例，percentage*文件长度为重新计算的字节阈值
     * @param interval 重新计算的时间阈值，单位：ms
     * @param maxInterval 字节阈值的上限
     */
    long calculate(long totalLength, long startOffset, long startTimestamp, long hadFileOffset, float percentage, int interval, float maxInterval);
}
