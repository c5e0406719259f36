package app.download.listener;

import com.nearme.thor.core.block.BlockResponse;
import com.nearme.thor.core.file.FileCall;
import com.nearme.thor.core.file.FileResponse;

/**
 * Receives block start, block end and file end events for a FileCall.
 */
public interface DownloadListener {
  void onBlockStart(FileCall fileCall, BlockResponse blockResponse);

  void onBlockEnd(FileCall fileCall, BlockResponse blockResponse);

  void onFileEnd(FileCall fileCall, FileResponse fileResponse);

  /** A block could not connect. */
  default void onConnectFail(FileCall fileCall, BlockResponse blockResponse) {
  }

  /** A block's data could not be fetched. */
  default void onFetchFail(FileCall fileCall, BlockResponse blockResponse) {
  }

  /** A whole attempt of the file failed (it may be retried). */
  default void onFailure(FileCall fileCall, FileResponse fileResponse) {
  }
}
