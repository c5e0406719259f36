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
}
