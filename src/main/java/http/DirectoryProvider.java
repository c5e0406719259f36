/*
 * Supplies a directory as a non-null File through a single getter.
 */
package http;

import androidx.annotation.NonNull;

import java.io.File;

public interface DirectoryProvider {

  @NonNull
  File getDirectory();
}
