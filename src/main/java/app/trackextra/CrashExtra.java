package app.trackextra;

/**
 * Extra fields a module sends with its crash events: every field annotated with @TrackField, in
 * this class and its subclasses, goes out as a key/value property.
 */
public class CrashExtra {
}
