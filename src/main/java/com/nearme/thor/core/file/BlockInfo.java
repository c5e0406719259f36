/*
 * Holds one block's byte range and the next offset to fetch. increaseCurrentOffset moves the
 * offset forward as bytes arrive, while getLength and isFinished read it against the range.
 */
package com.nearme.thor.core.file;

/**
 * One block of a download: bytes [startPos, endPos] of the file (endPos inclusive; -1 = to the
 * end), and how far it got (currentPos = next byte to fetch). Stored in the breakpoint record.
 */
public class BlockInfo {
    private int index;
    private long startPos;
    private long endPos;
    private long currentPos;

    public BlockInfo() {
    }

    public BlockInfo(int index, long startPos, long endPos) {
        this.index = index;
        this.startPos = startPos;
        this.endPos = endPos;
        // A new block has fetched nothing, so currentPos begins at startPos.
        this.currentPos = startPos;
    }

    public int getIndex() {
        return index;
    }

    public long getStartPos() {
        return startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }

    public long getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(long currentPos) {
        this.currentPos = currentPos;
    }

    public void increaseCurrentOffset(long bytes) {
        // Adds without checking the range; isFinished only tests currentPos > endPos.
        this.currentPos += bytes;
    }

    /**
     * Last byte of the block for the Range header; -1 when the block runs to the end of the file.
     */
    public long getRangeRight() {
        return endPos;
    }

    public long getLength() {
        // endPos is inclusive, so block 0-99 has length 100; an open-ended block (negative endPos)
        // reports -1.
        return endPos < 0 ? -1 : endPos - startPos + 1;
    }

    public boolean isFinished() {
        // The block is finished once the next byte lies past endPos: start 0, end 99 and
        // currentPos 100 give true. An open-ended block never counts as finished here.
        return endPos >= 0 && currentPos > endPos;
    }

    public String getLogTag() {
        return "block" + index + "[" + startPos + "-" + endPos + "]";
    }

    @Override
    public String toString() {
        return "BlockInfo{" + index + "#" + startPos + "#" + endPos + "#" + currentPos + "}";
    }
}
