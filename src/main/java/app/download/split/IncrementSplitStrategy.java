/*
 * Copies the request's FileBlock ranges into BlockInfo entries numbered from 0. It fills in the
 * total length only when the record has none.
 */
package app.download.split;

import com.nearme.thor.core.api.increment.FileBlock;
import com.nearme.thor.core.breakpoint.BreakpointInfo;
import com.nearme.thor.core.file.BlockInfo;
import com.nearme.thor.core.file.FileRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocks the request lists itself (an incremental download fetches only those ranges).
 */
public class IncrementSplitStrategy implements SplitStrategy {

    @Override
    public BreakpointInfo split(FileRequest request, BreakpointInfo info) {
        if (info.getBlockInfoList() != null && !info.getBlockInfoList().isEmpty()) {
            return info;
        }
        List<BlockInfo> blocks = new ArrayList<>();
        List<FileBlock> fileBlocks = request.getFileBlocks();
        // A null list stores an empty block list, so the next split runs again.
        if (fileBlocks != null) {
            int index = 0;
            for (FileBlock block : fileBlocks) {
                blocks.add(new BlockInfo(index++, block.startPos, block.endPos));
            }
        }
        // The request's length is taken even when it is 0 or negative.
        if (info.getTotalLength() <= 0) {
            info.setTotalLength(request.getTotalLength());
        }
        info.setBlockInfoList(blocks);
        return info;
    }
}
