/*
 * Wraps an already opened HttpURLConnection as an HttpResponse. Status, body stream and headers
 * are read straight from the connection, and close disconnects it.
 */
package http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The response of HttpFetcher: reads an opened HttpURLConnection; closing it disconnects.
 */
public class UrlConnectionResponse implements HttpResponse {

  @NonNull
  private final HttpURLConnection connection;

  public UrlConnectionResponse(@NonNull HttpURLConnection connection) {
    this.connection = connection;
  }

  /** A 2xx status; a connection error counts as not successful. */
  @Override
  public boolean isSuccessful() {
    try {
      // Integer division keeps the hundreds digit: 204 gives 2 and passes, 304 gives 3 and fails.
      // getResponseCode sends the request if it has not been sent yet.
      return connection.getResponseCode() / 100 == 2;
    } catch (IOException e) {
      return false;
    }
  }

  @NonNull
  @Override
  public InputStream openStream() throws IOException {
    // For error statuses, HttpURLConnection throws here instead of returning a stream, so callers
    // check isSuccessful first.
    return connection.getInputStream();
  }

  @Nullable
  @Override
  public String getContentEncoding() {
    return connection.getContentEncoding();
  }

  @Nullable
  @Override
  public String getContentType() {
    return connection.getContentType();
  }

  @Override
  public void close() {
    // Disconnecting may close the underlying socket, so streams from openStream are not to be read
    // afterwards.
    connection.disconnect();
  }
}
