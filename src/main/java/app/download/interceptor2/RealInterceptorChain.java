/*
 * Links the interceptor list into a chain. Each proceed call builds the next link one index
 * further on and hands it to the interceptor at the current index. The request passed to proceed
 * becomes the next link's request, so interceptors can replace it. Because proceed never changes
 * the link it is called on, one link can proceed repeatedly, and that is how a retry re-runs
 * everything downstream.
 */
package app.download.interceptor2;

import app.download.interceptor.Interceptor;
import app.download.interceptor.Interceptor.InterceptorChain;

import com.nearme.thor.core.file.FileCall;
import com.nearme.thor.core.file.FileRequest;
import com.nearme.thor.core.file.FileResponse;

import java.util.List;

public class RealInterceptorChain implements InterceptorChain {
    private final FileCall task;
    private final FileRequest request;
    private final List<Interceptor> interceptors;
    private int index;

    public RealInterceptorChain(FileCall task, FileRequest request, List<Interceptor> interceptors, int index) {
        this.task = task;
        this.request = request;
        this.interceptors = interceptors;
        this.index = index;
    }

    @Override
    public FileRequest getRequest() {
        return request;
    }

    @Override
    public FileResponse proceed(FileRequest request) throws Exception {
        // Calling proceed from the last interceptor fails here, so the final interceptor must
        // answer without proceeding.
        if (index >= interceptors.size()) throw new AssertionError();

        RealInterceptorChain next = new RealInterceptorChain(task, request, interceptors, index + 1);
        Interceptor interceptor = interceptors.get(index);
        FileResponse result = interceptor.intercept(next);
        return result;
    }

    @Override
    public FileCall call() {
        return task;
    }
}
