// Stand-in for com.google.archivepatcher.shared.JreDeflateParameters (archive-patcher, not served on
// Maven Central): the level / strategy / nowrap triple that java.util.zip.Deflater is set up with
// to re-deflate an entry (app/patch/PatchApplier, ParallelEntryTransformer).
package com.google.archivepatcher.shared;

public final class JreDeflateParameters {
    public static final JreDeflateParameters LEVEL6_STRATEGY0_NOWRAP = new JreDeflateParameters(6, 0, true);

    public final int level;
    public final int strategy;
    public final boolean nowrap;

    private JreDeflateParameters(int level, int strategy, boolean nowrap) {
        this.level = level;
        this.strategy = strategy;
        this.nowrap = nowrap;
    }

    public static JreDeflateParameters of(int level, int strategy, boolean nowrap) {
        if (level < 1 || level > 9 || strategy < 0 || strategy > 2) {
            throw new IllegalArgumentException("Only levels 1-9 and strategies 0-2 are supported");
        }
        return new JreDeflateParameters(level, strategy, nowrap);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof JreDeflateParameters)) return false;
        JreDeflateParameters other = (JreDeflateParameters) o;
        return level == other.level && strategy == other.strategy && nowrap == other.nowrap;
    }

    @Override
    public int hashCode() {
        return (level * 31 + strategy) * 31 + (nowrap ? 1 : 0);
    }

    @Override
    public String toString() {
        return "level=" + level + ",strategy=" + strategy + ",nowrap=" + nowrap;
    }
}
