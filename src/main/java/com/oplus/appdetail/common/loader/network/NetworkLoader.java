/*
 * Starts network loads for one result type. Each call merges the caller's listener and interceptor
 * with the loader's own chains, fires onStart, then runs a NetworkTransaction marked with this
 * loader's tag. cancel and onDestroy pass that same tag to the TransactionExecutor, so requests
 * started by this loader can be dropped together.
 */
package com.oplus.appdetail.common.loader.network;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import app.chain.Processor;
import app.chain.ProcessorChain;
import app.listener.ListenerList;
import app.listener.ResultListener;
import router.ServiceRouter;
import network.Tagged;
import network.TransactionExecutor;

/**
 * 网络请求加载类
 */
public abstract class NetworkLoader<T> implements RequestLoader<T> {

    /**
     * Loader-wide listener and processor chains, added to each call's chains after the per-call
     * listener and interceptor.
     */
    private ListenerList<NetworkRequest2, NetworkResponse2<T>> responseChain = new ListenerList<>();
    private ProcessorChain<NetworkRequest2, NetworkResponse2<T>> errorChain = new ProcessorChain<>();
    // 每个加载器拥有唯一的请求标签
    private final Tagged requestTag = new Tagged() {
        @Override
        public String getTag() {
            // getClass and hashCode here belong to the anonymous Tagged object, so the tag string
            // stays fixed for the life of one loader.
            return getClass().getName() + "_" + hashCode();
        }
    };


    public void cancel() {
        ServiceRouter.getService(TransactionExecutor.class).cancel(requestTag);
    }

    public void load(NetworkRequest2 request, ResultListener<NetworkRequest2, NetworkResponse2<T>> responseListener, Processor<NetworkRequest2, NetworkResponse2<T>> postInterceptor) {
        // Mode 1 sends the NetworkGetRequest with the cancel tag. Mode 2 makes NetworkTransaction
        // use a JsonGetRequest instead.
        loadWithMode(request, responseListener, postInterceptor, 1);
    }

    public void loadWithMode(NetworkRequest2 request, ResultListener<NetworkRequest2, NetworkResponse2<T>> responseListener, Processor<NetworkRequest2, NetworkResponse2<T>> postInterceptor, int mode) {
        ListenerList<NetworkRequest2, NetworkResponse2<T>> listenerChain = new ListenerList<>();
        listenerChain.addIfAbsent(responseListener);
        listenerChain.addIfAbsent(responseChain);

        ProcessorChain<NetworkRequest2, NetworkResponse2<T>> processorChain = new ProcessorChain<>();
        processorChain.addIfAbsent(postInterceptor);
        processorChain.addIfAbsent(errorChain);


        // onStart fires on the calling thread before the transaction is even built.
        listenerChain.onStart(request);
        // 执行网络请求
        NetworkTransaction<T> task = new NetworkTransaction<>(request, this, listenerChain, processorChain, mode);
        task.y(requestTag.getTag());
        task.setCancelTag(requestTag);
        task.b();
    }

    /**
     * When the loader is registered as a lifecycle observer, destruction of its owner cancels the
     * requests still pending under its tag.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        cancel();
    }
}
