/*
 * Fetches a URL with a plain GET over HttpURLConnection. The connected connection is wrapped in
 * UrlConnectionResponse and returned as an HttpResponse, which is Closeable and should be closed
 * after use.
 */
package http;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class HttpFetcher implements Fetcher {

  @NonNull
  @Override
  public HttpResponse fetch(@NonNull String url) throws IOException {
    HttpURLConnection connection;
    connection = (HttpURLConnection) new URL(url).openConnection();

    connection.setRequestMethod("GET");
    connection.connect();

    return new UrlConnectionResponse(connection);
  }
}
