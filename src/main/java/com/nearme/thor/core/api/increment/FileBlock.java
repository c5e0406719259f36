/*
 * A serializable, cloneable byte range of a file, with an inclusive start and end, a moving
 * offset, and string labels for file path, session and parent. Identity comes from the range, the
 * nugget flag, the path and the session, so the same block at different stages of progress
 * compares equal. The creation time is captured once and carried over by clone.
 */
package com.nearme.thor.core.api.increment;

import java.io.Serializable;
import java.util.Objects;

import app.util.StringUtils;

public class FileBlock implements Serializable, Cloneable {
    private static final long serialVersionUID = 2505814420376077521L;

    public long startPos;
    public long endPos;
    public long offset;
    public boolean nugget;
    public String filePath;
    public String sessionId;
    public String parent;
    private final long elapsedRealtime;

    public FileBlock(long start, long end) {
        this.startPos = start;
        this.endPos = end;
        // The offset begins at the range start; callers move it forward through the public field.
        this.offset = start;
        // Despite the field name, this holds wall-clock time from System.currentTimeMillis and is
        // set only here.
        elapsedRealtime = System.currentTimeMillis();
    }

    public long getContentLength() {
        // Both ends are inclusive: a block from 0 to 99 has length 100, and one whose end equals
        // its start has length 1.
        return endPos - startPos + 1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FileBlock)) {
            return false;
        }
        FileBlock otherBlock = (FileBlock) obj;
        // offset, parent and the creation time are left out so that progress does not change
        // equality; hashCode uses the same five fields to stay consistent with it.
        return startPos == otherBlock.startPos
                && endPos == otherBlock.endPos
                && nugget == otherBlock.nugget
                && StringUtils.equals(filePath, otherBlock.filePath)
                && StringUtils.equals(sessionId, otherBlock.sessionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startPos, endPos, nugget, filePath, sessionId);
    }

    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    @Override
    public String toString() {
        return "FileBlock{" +
                "startPos=" + startPos +
                ", endPos=" + endPos +
                ", offset=" + offset +
                ", nugget=" + nugget +
                ", filePath='" + filePath + '\'' +
                ", parent='" + parent + '\'' +
                ", elapsedRealtime=" + elapsedRealtime +
                '}';
    }

    @Override
    public FileBlock clone() {
        FileBlock fileBlock = null;
        try {
            // Object.clone copies every field shallowly, including the final creation time; if it
            // throws, the trace is printed and null is returned.
            fileBlock = (FileBlock) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return fileBlock;
    }
}
