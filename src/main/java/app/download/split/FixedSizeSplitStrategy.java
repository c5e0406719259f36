/*
 * Uses the block size given at construction and the record's length, else the request's length;
 * the cutting itself is shared with DefaultSplitStrategy.cut.
 */
package app.download.split;

import com.nearme.thor.core.breakpoint.BreakpointInfo;
import com.nearme.thor.core.file.FileCall;
import com.nearme.thor.core.file.FileRequest;

/**
 * Blocks of the request's fixed size (the last one shorter); without a known length, the default
 * split.
 */
public class FixedSizeSplitStrategy implements SplitStrategy {
    private final long blockSize;
    private final FileCall call;

    public FixedSizeSplitStrategy(long blockSize, FileCall call) {
        this.blockSize = blockSize;
        this.call = call;
    }

    @Override
    public BreakpointInfo split(FileRequest request, BreakpointInfo info) {
        if (info.getBlockInfoList() != null && !info.getBlockInfoList().isEmpty()) {
            return info;
        }
        long total = info.getTotalLength() > 0 ? info.getTotalLength() : request.getTotalLength();
        // A non-positive size or length hands the same record to the default split.
        if (total <= 0 || blockSize <= 0) {
            return new DefaultSplitStrategy(call).split(request, info);
        }
        info.setTotalLength(total);
        // Example: 10 MiB with 4 MiB blocks gives three blocks, the last one 2 MiB.
        info.setBlockInfoList(DefaultSplitStrategy.cut(total, blockSize));
        return info;
    }
}
