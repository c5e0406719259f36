/*
 * Reads one chunk of the current response into the file store. If the response has no listener
 * yet, a StreamChunkReader on the file task is attached, so later chunks of the same response
 * reuse it. The listener reads from the response's input stream at the call's current position for
 * this block's index. An IOException turns the reply into FETCH_FAIL; a missing stream returns the
 * response unchanged.
 */
package app.download.interceptor;

import blockcall.BlockFilter;
import blockcall.BlockInvoker;
import com.nearme.thor.core.api.exception.DownloadException;
import com.nearme.thor.core.block.BlockResponse;
import com.nearme.thor.core.file.FileDownloadTask;
import app.download.stream.StreamChunkReader;

import java.io.IOException;
import java.io.InputStream;

public class FileWriteInterceptor implements BlockFilter {

	private final FileDownloadTask fileStore;
	private InputStream inputStream;

	public FileWriteInterceptor(FileDownloadTask fileStore) {
		this.fileStore = fileStore;
	}
	
	@Override
	public BlockResponse check(BlockInvoker invoker) {
		BlockResponse response=((BlockInvokerImpl) invoker).getCurrentResponse();
    	if (response.getListener() == null) {
    		response.setListener(new StreamChunkReader(fileStore));
		}
    	inputStream=response.getInputStream();
    	if(inputStream!=null) {
			try {
				response.getListener().read(invoker.getRequest().getIndex2(), inputStream, invoker.call().getCurrentPos());
			} catch (IOException e) {
				e.printStackTrace();
				return BlockResponse.toBuilder(response).error(new DownloadException(e)).status(BlockResponse.Status.FETCH_FAIL).build();
			}
		}
		return response;
	}

}
