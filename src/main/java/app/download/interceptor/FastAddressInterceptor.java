/*
 * Keeps the file task's record of the fastest address current. After the downstream filters report
 * OK, a listener count of -1 (the read finished) reports the connected address to the file task as
 * a fastest-address candidate. Otherwise the file task is asked for a faster address than the one
 * in use. If it has one, the reply becomes SPEED_RACING with that address suggested, which
 * RetryInterceptor's check turns into a reconnect.
 */
package app.download.interceptor;

import blockcall.BlockFilter;
import blockcall.BlockInvoker;
import com.nearme.thor.core.block.BlockResponse;
import com.nearme.thor.core.file.FileDownloadTask;
import app.download5.BlockStat;

public class FastAddressInterceptor implements BlockFilter {

    private final String fastAddressTag;
    private final FileDownloadTask fileStore;

    public FastAddressInterceptor(FileDownloadTask fileStore) {
        this.fileStore = fileStore;
        fastAddressTag = "FastAddress";
    }

    @Override
    public BlockResponse check(BlockInvoker invoker) {
        BlockResponse response = invoker.onFailure(invoker.getRequest());
        if (response==null||response.getStatus() != BlockResponse.Status.OK) {
            return response;
        }
        if (response.getListener().getCount() == -1) {
            fileStore.updateFastestAddress(invoker.call().getLogTag() + this.fastAddressTag, response.getConnectAddress());
        } else {
            // check fastest address
            BlockStat better = fileStore.takeFasterAddress(response.getConnectAddress());
            if (better != null) {
                invoker.call().getTaskManager().getLogger().w(invoker.call().getLogTag() + this.fastAddressTag,
                        invoker.getRequest().getIndex2()+"# try replace address " + response.getConnectAddress().getUrl() + " with fast address " + better);
                return BlockResponse.toBuilder(response).status(BlockResponse.Status.SPEED_RACING).suggestAddress(better).build();
            }
        }
        return response;
    }

}
