/*
 * Contract for running a request synchronously through filters: it exposes the current request,
 * runs a filter to get an int code, and builds coded, success or failure responses.
 */
package blockcall;

import com.nearme.thor.core.block.BlockCall;
import com.nearme.thor.core.block.BlockRequest;
import com.nearme.thor.core.block.BlockResponse;

/**
 * 线程阻塞方式执行链接
 */
public interface BlockInvoker {
    /**
     * 当前请求
     */
    BlockRequest getRequest();

    /**
     * 执行过滤器链接
     */
    int handleFilter(BlockFilter blockFilter);

    /**
     * 回复
     */
    BlockResponse respond(int code, BlockRequest response);

    BlockCall call();

    /**
     * 返回成功的结果
     */
    BlockResponse onSuccess(BlockRequest request);

    /**
     * 返回错误的结果
     */
    BlockResponse onFailure(BlockRequest request);

}
