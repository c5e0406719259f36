package app.closeable;

import java.io.Closeable;

import javax.annotation.concurrent.Immutable;

/**
 * Marked immutable; it declares no fields and only an empty close method.
 */
@Immutable
public class ImmutableCloseable implements Closeable {
  @Override
  public void close() {
  }
}
