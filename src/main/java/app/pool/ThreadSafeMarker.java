/*
 * Empty class with no members, carrying only the ThreadSafe and Nullsafe annotations.
 */
package app.pool;

import com.facebook.infer.annotation.Nullsafe;

import javax.annotation.concurrent.ThreadSafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
@ThreadSafe
public class ThreadSafeMarker {

}
