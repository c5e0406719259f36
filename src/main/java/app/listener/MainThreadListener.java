/*
 * Result listener whose callbacks always run on the main thread. Each onX wraps the matching
 * handleX in a Runnable, which runs at once when the caller is already on the main looper or is
 * otherwise posted to a main-thread Handler. Subclasses override only the handleX methods they
 * need; the defaults do nothing.
 */
package app.listener;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class MainThreadListener<Request, Response> implements ResultListener<Request, Response> {

  /**
   * Shared by all instances and created when the class loads.
   */
  private static Looper mainLooper = Looper.getMainLooper();
  private static Handler mainHandler = new Handler(mainLooper);
  private void postToMain(@NonNull Runnable runnable) {
    // A call made on the main thread runs immediately, so it can run before a callback that
    // another thread posted earlier.
    if (mainLooper == Looper.myLooper()) {
      runnable.run();
    } else {
      mainHandler.post(runnable);
    }
  }

  @Override
  public void onStart(@NonNull final Request request) {
    postToMain(new Runnable() {
      @Override
      public void run() {
        handleStart(request);
      }
    });
  }

  @Override
  public void onSuccess(@NonNull final Request request, @NonNull final Response response) {
    postToMain(new Runnable() {
      @Override
      public void run() {
        handleSuccess(request, response);
      }
    });
  }

  @Override
  public void onFailure(@NonNull final Request request, @NonNull final Response response) {
    postToMain(new Runnable() {
      @Override
      public void run() {
        handleFailure(request, response);
      }
    });
  }

  @Override
  public void onFinish(@NonNull final Request request, @NonNull final Response response) {
    postToMain(new Runnable() {
      @Override
      public void run() {
        handleFinish(request, response);
      }
    });
  }

  public void handleStart(@NonNull Request request) {

  }

  public void handleSuccess(@NonNull Request request, @NonNull Response response) {

  }

  public void handleFailure(@NonNull Request request, @NonNull Response response) {

  }

  public void handleFinish(@NonNull Request request, @NonNull Response response) {

  }
}
