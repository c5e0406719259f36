/*
 * Runs a list of Processors as one Processor. Each stage method passes the response through every
 * element in list order, feeding each element the previous element's return value, and returns the
 * last result. Because the chain is itself a Processor, chains can be nested. Each pass iterates
 * the array from toArrayOrNull rather than the list itself.
 */
package app.chain;

import androidx.annotation.NonNull;

import collections.ThreadSafeList;

public class ProcessorChain<Request, Response> extends ThreadSafeList<Processor<Request, Response>> implements Processor<Request, Response> {

    @Override
    @NonNull
    public Response preprocess(@NonNull Request request, @NonNull Response response) {
        // When toArrayOrNull returns null, the incoming response is returned unchanged.
        Object[] objs = toArrayOrNull();
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                //noinspection unchecked
                Processor<Request, Response> processor = (Processor<Request, Response>)objs[i];
                // Reassigning response is what chains the elements together. The array holds only
                // Processors added to this list, which is why the unchecked cast is used.
                response = processor.preprocess(request, response);
            }
        }
        return response;
    }

    @Override
    @NonNull
    public Response transform(@NonNull Request request, @NonNull Response response) {
        Object[] objs = toArrayOrNull();
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                //noinspection unchecked
                Processor<Request, Response> processor = (Processor<Request, Response>)objs[i];
                response = processor.transform(request, response);
            }
        }
        return response;
    }

    @Override
    @NonNull
    public Response postprocess(@NonNull Request request, @NonNull Response response) {
        Object[] objs = toArrayOrNull();
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                //noinspection unchecked
                Processor<Request, Response> processor = (Processor<Request, Response>)objs[i];
                response = processor.postprocess(request, response);
            }
        }
        return response;
    }
}
