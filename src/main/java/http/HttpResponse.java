/*
 * Describes a fetched response: a success flag, a body stream, and optional content-encoding and
 * content-type values. Being Closeable, it should be closed once read.
 */
package http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface HttpResponse extends Closeable {

  boolean isSuccessful();

  @NonNull
  InputStream openStream() throws IOException;

  @Nullable
  String getContentEncoding();

  @Nullable
  String getContentType();
}
