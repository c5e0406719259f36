/*
 * Drives the read loop for one block. check lets the invoker step past this filter, then keeps
 * asking the next filter for a chunk. It stops when the call is canceled, a status other than OK
 * or SPEED_RACING arrives, the stream ends, the split point is reached or a speed race is
 * signaled. Each chunk is flushed, reported as progress at the running offset and added to the
 * call's position. Any exception becomes FETCH_FAIL, and the last response's input stream is
 * closed in a finally block.
 */
package app.download.interceptor;

import blockcall.BlockFilter;
import blockcall.BlockInvoker;
import com.nearme.thor.core.api.exception.DownloadException;
import com.nearme.thor.core.block.BlockCall;
import com.nearme.thor.core.block.BlockRequest;
import com.nearme.thor.core.block.BlockResponse;

import java.io.IOException;

/**
 * 获取数据
 */
public class FetchDataInterceptor implements BlockFilter {

	private final String tag;

	public FetchDataInterceptor(String logTag) {
		this.tag = (logTag + "FetchData");
	}

	@Override
	public BlockResponse check(BlockInvoker invoker) {
		BlockCall call = invoker.call();
		BlockResponse getDataResponse = ((BlockInvokerImpl) invoker).getCurrentResponse();
		long currentIndex = invoker.getRequest().getCurrentPos2();

		int nextIndex = invoker.handleFilter(this);
		try {
			while (!call.isCanceled()) {
				BlockRequest request=invoker.getRequest();
				// The same chain position, nextIndex + 1, is run again for every chunk instead of
				// the chain advancing.
				getDataResponse = invoker.respond(nextIndex + 1, request);
				if (getDataResponse.getStatus() != BlockResponse.Status.OK && getDataResponse.getStatus() != BlockResponse.Status.SPEED_RACING) {
					call.getTaskManager().getLogger().w(tag, "An exception occurs ："+getDataResponse);
					break;
				}
				long count = getDataResponse.getListener().getCount();
				if (count == -1) {
					call.getTaskManager().getLogger().w(tag, "read finish :"+getDataResponse);
					// A stream that ends before the block's last byte is a failed fetch; the retry
					// asks again from where the block stopped.
					long endPos = invoker.getRequest().getEndPos2();
					if (endPos >= 0 && invoker.call().getCurrentPos() <= endPos) {
						getDataResponse = BlockResponse.toBuilder(getDataResponse).status(BlockResponse.Status.FETCH_FAIL)
								.error(new DownloadException(new java.io.EOFException("stream ended at " + invoker.call().getCurrentPos() + " before " + endPos))).build();
					}
					break;
				}
				getDataResponse.getListener().flush();
				invoker.call().getListener().onProgress(invoker.call(), currentIndex, count);
				currentIndex += count;
				invoker.call().addCurPos(count);
				// Stops when this call reaches its split point, unless the split point equals the
				// block's end. For example, a split of 500 with an end of 999 stops once the
				// position reaches 500.
				if (invoker.call().getCurrentPos()>=invoker.call().getSplitPos()&&invoker.call().getSplitPos()!=invoker.getRequest().getEndPos2()) {
					call.getTaskManager().getLogger().w(tag, "Reach the cutting point and end the current task");
					break;
				}
				// A SPEED_RACING chunk is still flushed and counted before the loop exits with
				// that status.
				if (getDataResponse.getStatus()== BlockResponse.Status.SPEED_RACING) {
					break;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			getDataResponse = BlockResponse.toBuilder(getDataResponse).status(BlockResponse.Status.FETCH_FAIL).error(new DownloadException(e)).build();
		} finally {
			if (getDataResponse != null && getDataResponse.getInputStream() != null) {
				try {
					getDataResponse.getInputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return getDataResponse;
	}

}
