/*
 * Each invoker is an immutable position in two step lists. onSuccess and respond hand the next
 * step a new invoker one index further on, carrying currentResponse forward. The root, at connect
 * index 0, records the connect chain's result after it returns. Only invokers made from the root
 * after that point can see the result, through getCurrentResponse or as the fallback of respond.
 */
package app.download.interceptor;

import com.nearme.thor.core.block.BlockCall;
import com.nearme.thor.core.block.BlockRequest;
import com.nearme.thor.core.block.BlockResponse;

import java.util.List;

import blockcall.BlockFilter;
import blockcall.BlockInvoker;
import blockcall.BlockStep;

/**
 * The chain a block call runs through. onSuccess hands the request to the next connect step (the
 * last one opens the connection); onFailure hands it to the next fetch step (the last one reads a
 * chunk of the connected response). The root chain keeps the connect outcome, which the fetch steps
 * read as the current response.
 */
public class BlockInvokerImpl implements BlockInvoker {

    private final BlockCall call;
    private final BlockRequest request;
    private final List<BlockStep> connectSteps;
    private final List<BlockFilter> fetchSteps;
    private final int connectIndex;
    private final int fetchIndex;
    private BlockResponse currentResponse;

    public BlockInvokerImpl(BlockCall call, BlockRequest request, List<BlockStep> connectSteps,
                            List<BlockFilter> fetchSteps, int connectIndex, int fetchIndex) {
        this.call = call;
        this.request = request;
        this.connectSteps = connectSteps;
        this.fetchSteps = fetchSteps;
        this.connectIndex = connectIndex;
        this.fetchIndex = fetchIndex;
    }

    /**
     * currentResponse is copied at creation, so later changes to this invoker's field do not reach
     * the copy.
     */
    private BlockInvokerImpl next(BlockRequest req, int nextConnect, int nextFetch) {
        BlockInvokerImpl next = new BlockInvokerImpl(call, req, connectSteps, fetchSteps, nextConnect, nextFetch);
        next.currentResponse = currentResponse;
        return next;
    }

    /**
     * The same place in the chain with another request (a retry of this step).
     */
    public BlockInvokerImpl withRequest(BlockRequest req) {
        return next(req, connectIndex, fetchIndex);
    }

    @Override
    public BlockRequest getRequest() {
        return request;
    }

    @Override
    public BlockCall call() {
        return call;
    }

    public BlockResponse getCurrentResponse() {
        return currentResponse;
    }

    @Override
    public BlockResponse onSuccess(BlockRequest req) {
        // Running past the list throws: with two connect steps, the second one calling onSuccess
        // again fails.
        if (connectIndex >= connectSteps.size()) {
            throw new AssertionError("no connect step after " + connectIndex);
        }
        // Example: at index 0, step 0 receives an invoker at index 1, whose onSuccess runs step 1.
        BlockResponse response = connectSteps.get(connectIndex).process(next(req, connectIndex + 1, fetchIndex));
        if (connectIndex == 0) {
            currentResponse = response;
        }
        return response;
    }

    @Override
    public BlockResponse onFailure(BlockRequest req) {
        return respond(fetchIndex, req);
    }

    @Override
    public BlockResponse respond(int index, BlockRequest req) {
        if (index >= fetchSteps.size()) {
            // Past the last fetch step, the stored connect response is the answer: with two fetch
            // steps, respond(2, req) returns it.
            return currentResponse;
        }
        return fetchSteps.get(index).check(next(req, connectIndex, index + 1));
    }

    @Override
    public int handleFilter(BlockFilter blockFilter) {
        // Returns -1 when the filter is not in the list; indexOf compares with equals and gives
        // the first match.
        return fetchSteps.indexOf(blockFilter);
    }
}
