/*
 * A callback reports an image request's result by request id; the image URI may be null.
 */
package app.imaging;

import com.facebook.infer.annotation.Nullsafe;

import javax.annotation.Nullable;

@Nullsafe(Nullsafe.Mode.STRICT)
public interface ResultListeners {

  interface ResultListener {

    void onResult(String requestId, @Nullable String imageUri);
  }

}
