/*
 * Empty abstract class whose only content is Infer's strict-mode Nullsafe annotation.
 */
package app.nullsafe;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.STRICT)
public abstract class NullsafeMarker {
}
