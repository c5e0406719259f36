/*
 * Immutable offset, length and metadata plus one mutable originalSize, which starts at -1 as not
 * set; getMetadata and getParameters read the same field, as do getOriginalSize and
 * getOutputOffset.
 */
package archive;

/**
 * A range of a file (offset, length) with the metadata that says how its bytes are treated
 * (null: copied as is; deflate parameters: inflated / re-deflated).
 * For ranges of the new file a patch also carries where the entry starts in the merged file:
 * setOriginalSize records it and getOutputOffset reads it.
 */
public class MetadataRange<T> {
    private final long offset;
    private final long length;
    private final T metadata;
    private long originalSize = -1;

    public MetadataRange(long offset, long length, T metadata) {
        this.offset = offset;
        this.length = length;
        this.metadata = metadata;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    public T getMetadata() {
        return metadata;
    }

    public T getParameters() {
        return metadata;
    }

    public void setOriginalSize(long originalSize) {
        this.originalSize = originalSize;
    }

    public long getOriginalSize() {
        return originalSize;
    }

    public long getOutputOffset() {
        return originalSize;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MetadataRange)) {
            return false;
        }
        MetadataRange<?> other = (MetadataRange<?>) o;
        // originalSize takes part in equality and in hashCode, so it must be set before a range is
        // used as a map key or set member; null metadata equals only null metadata.
        return offset == other.offset && length == other.length && originalSize == other.originalSize
                && java.util.Objects.equals(metadata, other.metadata);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(offset, length, originalSize, metadata);
    }

    @Override
    public String toString() {
        // For example offset 10, length 5, an unset size and null metadata print as [10+5 -> -1,
        // null].
        return "[" + offset + "+" + length + " -> " + originalSize + ", " + metadata + "]";
    }
}
