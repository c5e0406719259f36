/*
 * Mutable holder for an enabled flag and an optional sparse int map, which is null until assigned.
 */
package app.pool;

import android.util.SparseIntArray;

import com.facebook.infer.annotation.Nullsafe;

import javax.annotation.Nullable;

@Nullsafe(Nullsafe.Mode.STRICT)
public class BitmapStats {

    public boolean enabled;
    public @Nullable
    SparseIntArray sizes;
}
