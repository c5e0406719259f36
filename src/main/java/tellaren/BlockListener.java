/*
 * Receives a block call's outcomes: success, error, cancellation, and final result. It also
 * receives progress, given as a current value against a maximum.
 */
package tellaren;

import com.nearme.thor.core.block.BlockCall;
import com.nearme.thor.core.block.BlockResponse;

public interface BlockListener {

    void onSuccess(BlockCall block, BlockResponse response);

    void onError(BlockCall block, BlockResponse response);

    void onCancel(BlockCall block, BlockResponse response);

    void onProgress(BlockCall block, long max, long progress);

    void onResult(BlockCall block, BlockResponse response);
}
