/*
 * Fetches a URL on a worker thread, returning an HttpResponse or throwing IOException.
 */
package http;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.io.IOException;

public interface Fetcher {

  @NonNull
  @WorkerThread
  HttpResponse fetch(@NonNull String url) throws IOException;
}
