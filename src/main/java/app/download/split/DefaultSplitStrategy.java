/*
 * Takes the length from the record or the request and picks a block count from the thread config
 * and the minimum size. It then cuts the range into inclusive blocks with cut, which
 * FixedSizeSplitStrategy reuses.
 */
package app.download.split;

import com.nearme.thor.core.breakpoint.BreakpointInfo;
import com.nearme.thor.core.file.BlockInfo;
import com.nearme.thor.core.file.FileCall;
import com.nearme.thor.core.file.FileRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * One block per thread of the request (never blocks under MIN_BLOCK_SIZE bytes). With the length
 * unknown, one block runs to the end of the file; its first response gives the length, and the
 * retry splits again.
 */
public class DefaultSplitStrategy implements SplitStrategy {
    static final long MIN_BLOCK_SIZE = 16 * 1024;

    private final FileCall call;

    public DefaultSplitStrategy(FileCall call) {
        this.call = call;
    }

    @Override
    public BreakpointInfo split(FileRequest request, BreakpointInfo info) {
        if (info.getBlockInfoList() != null && !info.getBlockInfoList().isEmpty()) {
            return info;
        }
        long total = info.getTotalLength() > 0 ? info.getTotalLength() : request.getTotalLength();
        // A negative length is stored as 0. An unknown length gets one block at index 0, starting
        // at 0 with end -1.
        info.setTotalLength(Math.max(total, 0));
        if (total <= 0) {
            List<BlockInfo> one = new ArrayList<>();
            one.add(new BlockInfo(0, 0, -1));
            info.setBlockInfoList(one);
            return info;
        }
        int threads = call.getEngine().getThreadConfig().getThreadCount(request);
        // Example: 100000 bytes and 4 threads give min(4, 6) = 4 blocks of ceil(100000 / 4) =
        // 25000 bytes each; 10000 bytes give one block.
        long count = Math.max(1, Math.min(threads, total / MIN_BLOCK_SIZE));
        info.setBlockInfoList(cut(total, (total + count - 1) / count));
        return info;
    }

    static List<BlockInfo> cut(long total, long blockSize) {
        List<BlockInfo> blocks = new ArrayList<>();
        int index = 0;
        for (long start = 0; start < total; start += blockSize) {
            // The end is inclusive and the last block is clipped: total 10 with size 4 gives 0-3,
            // 4-7 and 8-9.
            blocks.add(new BlockInfo(index++, start, Math.min(start + blockSize, total) - 1));
        }
        return blocks;
    }
}
