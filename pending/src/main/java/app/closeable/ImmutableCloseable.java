package app.closeable;

import java.io.Closeable;

import javax.annotation.concurrent.Immutable;

/**
 * Marked immutable; it declares no fields or methods of its own.
 */
@Immutable
public class ImmutableCloseable implements Closeable {
}
