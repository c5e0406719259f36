package blockcall;

import com.nearme.thor.core.block.BlockResponse;

/**
 * 调用步骤
 */
public interface BlockStep {
    /**
     * 执行api调用
     */
    BlockResponse process(BlockInvoker invoker);

}
