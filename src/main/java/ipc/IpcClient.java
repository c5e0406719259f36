/*
 * Client side of a Messenger link to a bound service. Outgoing ApiRequests and returning
 * ApiResults travel as serialized entries in a Bundle. init must run first: it builds the reply
 * Messenger and handler on the given looper and starts binding through the subclass's
 * bindService3. postRequest hands work to doSend on the executor. doSend waits on the lock until
 * the connection callback or bindTimeoutTask wakes it. It then stores any callback under a unique
 * seq. IncomingHandler matches replies by that seq and passes incoming requests to ApiDispatcher,
 * whose results return through sendResult.
 */
package ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.LongSparseArray;

import app.callback.DataCallback;
import app.ipc.RheaLogger;
import app.ipc.SerialTaskRunner;
import app.ipc2.ApiResultCallback;

import com.heytap.cdotech.ipc.model.ApiRequest;
import com.heytap.cdotech.ipc.model.ApiResult;

import dispatch.ApiDispatcher;
import dispatch.ApiTask;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IpcClient {

    /**
     * Non-null only while connected. It is set in onServiceConnected and cleared on disconnect or
     * after a RemoteException in doSend.
     */
    protected Messenger serviceMessenger;
    /**
     * Zero-length array used only as the monitor for waiting on, and announcing, a connection.
     */
    private final byte[] lock = new byte[0];
    protected Messenger replyMessenger;
    protected SerialTaskRunner executor = new SerialTaskRunner();
    private Handler handler;
    protected Context context;
    /**
     * Allows one rebind per wait; set back to true when a timeout check finds the service
     * connected or finds that the rebind did not connect.
     */
    private AtomicBoolean retryAllowed = new AtomicBoolean(true);
    /**
     * Maps seq to the callback waiting for that reply. It is guarded by synchronizing on the map
     * itself. Entries leave when their reply arrives or when the send fails.
     */
    private LongSparseArray<DataCallback> pendingRequests = new LongSparseArray<>();

    /**
     * Must bind the service using the given connection. It is called from init and once more from
     * bindTimeoutTask when a wait times out.
     */
    public abstract void bindService3(Context context, ServiceConnection connection);

    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            RheaLogger.logMessage("IPCMainInternal", "bind success service = " + service);
            // Assigned before notifyAll, so a woken doSend sees the messenger when it checks again
            // after the wait.
            IpcClient.this.serviceMessenger = new Messenger(service);
            synchronized (IpcClient.this.lock) {
                IpcClient.this.lock.notifyAll();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            RheaLogger.logMessage("IPCMainInternal", "unbind service = " + className);
            // Once cleared, the next doSend waits and arms the rebind timeout again.
            IpcClient.this.serviceMessenger = null;
        }
    };

    /**
     * Runs 1000 ms after doSend starts waiting. If still unbound, it rebinds once and checks again
     * 1000 ms later; that second check finds the flag spent, so it neither rebinds nor
     * reschedules; it re-arms the flag and wakes the waiter, whose request is then dropped.
     */
    private Runnable bindTimeoutTask = new Runnable() {
        @Override
        public void run() {
            synchronized (IpcClient.this.lock) {
                if (IpcClient.this.serviceMessenger != null) {
                    IpcClient.this.lock.notifyAll();
                    IpcClient.this.retryAllowed.set(true);
                } else {
                    RheaLogger.logMessage("IPCMainInternal", "waitServiceTimeOutProcessor::service is null,mBindServiceRetryFlag->" + IpcClient.this.retryAllowed.get());
                    if (IpcClient.this.retryAllowed.compareAndSet(true, false)) {
                        IpcClient.this.bindService3(context, serviceConnection);
                        handler.postDelayed(this, 1000);
                    } else {
                        RheaLogger.logMessage("IPCMainInternal", "service still null after rebind");
                        IpcClient.this.retryAllowed.set(true);
                        IpcClient.this.lock.notifyAll();
                    }
                }
            }
        }
    };

    /**
     * 将请求发送到服务端.
     * 若需要回调的消息，那么将callback和seq关联起来
     */
    private void doSend(ApiRequest request, DataCallback callback) {
        // Checked again inside the lock: notifyAll also needs the lock, so checking and waiting
        // under it means a connection cannot be announced in between and missed.
        if (serviceMessenger == null) {
            try {
                synchronized (lock) {
                    if (serviceMessenger == null) {

                        RheaLogger.logMessage("rheaIPC", "service is null");
                        // Without init there is no handler yet, so the timeout task runs on the
                        // main looper instead.
                        if (handler == null) {
                            handler = new Handler(Looper.getMainLooper());
                        }
                        // The wait has no timeout of its own. The task posted here is what finally
                        // wakes it if the service never connects. wait releases the lock so that
                        // task and onServiceConnected can get in.
                        handler.postDelayed(bindTimeoutTask, 1000);
                        lock.wait();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Still null after waking means no callback is stored and nothing is sent, so the callback
        // is never called.
        if (serviceMessenger != null) {
            RheaLogger.logMessage("rheaIPC", "IPCMainInternal::send " + request.requestCode);

            //如果有需要回调的请求消息，那么将其所带的callback和seq保存起来
            if (callback != null) {
                // Replies are matched to the callback by this seq; for example, time 1000 plus
                // hash 42 gives seq 1042, raised by one while that seq is still pending.
                request.seq = System.currentTimeMillis() + callback.hashCode();
                synchronized (pendingRequests) {
                    while (pendingRequests.indexOfKey(request.seq) >= 0) {
                        request.seq++;
                    }
                    pendingRequests.put(request.seq, callback);
                }
            }
            // replyTo points the service at replyMessenger, so its answer reaches IncomingHandler.
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putSerializable("request", request);
            msg.obj = bundle;
            msg.replyTo = replyMessenger;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                // The stored callback is removed so that a request that was never delivered leaves
                // no entry in pendingRequests.
                if (callback != null) {
                    synchronized (pendingRequests) {
                        pendingRequests.remove(request.seq);
                    }
                }
                try {
                    // unbind() leaves serviceMessenger set, so it is cleared here as well.
                    unbind();
                } catch (Exception e1) {
                    serviceMessenger = null;
                }
                serviceMessenger = null;
            } catch (Exception e) {
                if (callback != null) {
                    synchronized (pendingRequests) {
                        pendingRequests.remove(request.seq);
                    }
                }
            }
        }
    }

    /**
     * Runs on the looper passed to init and handles both replies to this client's requests and
     * requests sent by the service.
     */
    private class IncomingHandler extends Handler {

        public IncomingHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            //接收到服务端发来的数据
            if (obj instanceof Bundle) {
                Bundle bundle = (Bundle) obj;
                Serializable result = bundle.getSerializable("result");
                // A reply: its callback is removed and then runs once; a reply with an unknown seq
                // is ignored.
                if (result != null && result instanceof ApiResult) {
                    RheaLogger.logMessage("IPCMainInternal", "ApiResult");
                    ApiResult returnResult = (ApiResult) result;
                    DataCallback dataCallback;
                    // Looking up and removing under one lock means a reply whose seq arrives twice
                    // runs its callback only once.
                    synchronized (pendingRequests) {
                        dataCallback = pendingRequests.get(returnResult.seq);
                        if (dataCallback != null) {
                            pendingRequests.remove(returnResult.seq);
                        }
                    }
                    // Called outside the lock, so a callback that posts new requests does not hold
                    // up other threads using pendingRequests.
                    if (dataCallback != null) {
                        dataCallback.onData(returnResult.params);
                    }
                } else {
                    //接收到发来服务端的请求，需要做出对应的回应
                    RheaLogger.logMessage("IPCMainInternal", "ApiRequest");
                    obj = bundle.getSerializable("request");
                    // A bundle with neither a usable result nor an ApiRequest is ignored.
                    if (obj == null || !(obj instanceof ApiRequest)) {
                        return;
                    }
                    dispatchRequest((ApiRequest) obj);
                }
            }
        }
    }

    /**
     * 向服务端提供API服务的结果
     */
    private void dispatchRequest(ApiRequest request) {
        // The dispatcher's result goes back to the service through sendResult.
        ApiTask task = ApiDispatcher.getInstance().dispatch(context, request, new ApiResultCallback() {
            @Override
            public void onResult(ApiResult result) {
                sendResult(result);
            }
        });
        // A null task means nothing runs and no result is sent back.
        if (task != null) {
            task.execute();
        }
    }

    /**
     * The reply Messenger and handler are created only on the first call, so later calls keep the
     * first looper. context is replaced on every call, and binding starts only while not
     * connected.
     */
    public void init(Context context, Looper handlerLooper) {
        if (replyMessenger == null) {
            replyMessenger = new Messenger(new IncomingHandler(handlerLooper));
        }
        if (handler == null) {
            this.handler = new Handler(handlerLooper);
        }
        this.context = context;
        if (serviceMessenger == null) {
            bindService3(context, serviceConnection);
        }
    }

    /**
     * doSend runs on the executor, not on the caller's thread, so its wait for a connection blocks
     * the executor instead of the caller.
     */
    protected void postRequest(final ApiRequest request, final DataCallback callback) {
        executor.execute(() -> doSend(request, callback));
    }

    /**
     * Sends without waiting for a connection. If serviceMessenger is null, the
     * NullPointerException is caught by the second catch and logged, and the result is not
     * delivered.
     */
    protected void sendResult(ApiResult result) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", result);
        msg.obj = bundle;

        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            RheaLogger.logError("IPCMainInternal", e);
        } catch (Exception e) {
            RheaLogger.logError("IPCMainInternal", e);
        }
    }

    public void unbind() {
        // unbind service
        if (context != null && serviceConnection != null) {
            try {
                // Android throws IllegalArgumentException when the connection is not bound, and
                // that is ignored here.
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {

            }
        }
    }
}
