/*
 * Returns the average transfer rate in bytes per millisecond since startTimestamp, recomputed only
 * when a time threshold or a byte threshold is passed.
 */
package tempfile;

public class RateCalculator implements SpeedSampler {
    private long lastBytes;
    private long lastTime;
    private long lastRate;

    @Override
    public long calculate(long totalLength, long startOffset, long startTimestamp,
                             long hadFileOffset, float percentage, int interval, float maxInterval) {
        // 超过时间阈值或字节阈值时才重新计算，否则返回 0
        long nowTimestamp = System.currentTimeMillis();
        long curRate = 0;
        // The byte threshold is min(totalLength * percentage, maxInterval), e.g. min(100,000,
        // 65,536). lastTime starts at 0, so the first call passes the time test.
        if (nowTimestamp - lastTime > interval || hadFileOffset - lastBytes > Math.min(totalLength * percentage, maxInterval)) {
            if (System.currentTimeMillis() - lastTime > 55) {
                long diffTimestamp = System.currentTimeMillis() - startTimestamp;
                lastBytes = hadFileOffset;
                lastTime = System.currentTimeMillis();
                // E.g. 600,000 bytes done from offset 100,000 over 2,000 ms gives 250; a negative
                // result is clamped to 0.
                long curSpeed = 0 != diffTimestamp ? (hadFileOffset - startOffset) * 1 / diffTimestamp : 0;
                curRate = (curSpeed >= 0) ? curSpeed : 0;
                lastRate = curRate;
            }
        }
        return curRate;
    }
}
