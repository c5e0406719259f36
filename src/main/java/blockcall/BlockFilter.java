/*
 * A single check that takes an invoker and returns its BlockResponse.
 */
package blockcall;

import com.nearme.thor.core.block.BlockResponse;

public interface BlockFilter {

    /**
     * 检测结果
     */
    BlockResponse check(BlockInvoker invoker);

}
