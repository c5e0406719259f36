/*
 * Tracks the device's active network on a dedicated background handler thread and tells registered
 * listeners when it changes. Connectivity broadcasts, the constructor and cache reads queue a
 * refresh message on the work handler. The refresh rebuilds a NetworkStateSource from
 * ConnectivityManager and TelephonyManager and stores it in a volatile cache. If the new value
 * differs from the old one, it is sent to every registered callback on the work thread, either
 * directly or through a notify message. Synchronous getters query the system right away and also
 * feed the cache, while the async checks move their work off the main thread.
 */
package com.nearme.network.connect;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.heytap.cdo.component.annotation.RouterService;
import com.nearme.common.util.AppUtil;
import com.nearme.network.connect.model.NetworkState;
import com.nearme.scheduler.IScheduler;
import com.nearme.transaction.BaseTransaction;
import com.nearme.transaction.BaseTransation;

import netcallback.NetworkStateCallback;
import netcallback.ResultCallback;
import netinfo.NetworkStateSource;
import network.SchedulerProvider;
import network.TransactionExecutor;
import permission.PermissionManager;
import app.router.CdoRouter;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Exposed to the router under the NetworkConnectivity interface, so callers reach it through that
 * contract.
 */
@RouterService(interfaces = {NetworkConnectivity.class})
public class ConnectivityManagerImpl implements NetworkConnectivity {
   // Refresh message: re-read the network state, update the cache and notify listeners if it
   // changed.
   private static final int WHAT_WORK_NETWORK_GET_AND_NOTIFY = 1;
   // Notify message: carries an already built NetworkStateSource in obj and only dispatches it to
   // listeners.
   private static final int WHAT_WORK_NETWORK_NOTIFY_ONLY = 2;
   private Context mContext;
   private String NET_CHANGED_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
   private String TAG = "cdo_connect";
   private String KEY_FROM;
   // Handler on the background thread; refreshes and listener dispatches run on its looper.
   private Handler mWorkHandler;
   private Handler mUIHandler;
   private HandlerThread mHandlerThread;
   private Looper mUILooper;
   // Last known state; volatile because it is written on the work thread and by synchronous
   // getters on caller threads, and read from any thread.
   private volatile NetworkStateSource mCache;
   private BroadcastReceiver mReceiver;
   // A copy-on-write set, so dispatch iterates a snapshot while others register or unregister, and
   // adding the same callback twice keeps one entry.
   private Set<NetworkStateCallback> mNetworkNetworkChangeCallbacks;
   // Set when the app is debuggable; enables logging, including stack traces of calls made on the
   // main thread or before permission is granted.
   private boolean mDebug;

   public ConnectivityManagerImpl(Context context) {
      this.KEY_FROM = "from";
      this.mNetworkNetworkChangeCallbacks = new CopyOnWriteArraySet();
      // Keeps the application context, so the receiver registration and system-service lookups are
      // tied to the application rather than to whichever component created this object.
      this.mContext = context instanceof Application ? context : context.getApplicationContext();
      this.mDebug = AppUtil.isDebuggable(this.mContext);
      if (this.mDebug && !PermissionManager.getInstance().isPermissionPass()) {
         Log.w(this.TAG, "ConnectivityManagerImp init when user permissionPass no pass: " + this.getThreadStackTrace(Thread.currentThread()));
      }

      this.mUILooper = Looper.getMainLooper();
      this.mUIHandler = new Handler(this.mUILooper);
      // Starts the dedicated thread whose looper backs mWorkHandler; it must be running before
      // getLooper is called below.
      this.mHandlerThread = new HandlerThread("thread_networkutil", 10);
      this.mHandlerThread.start();
      this.mWorkHandler = new Handler(this.mHandlerThread.getLooper(), new Handler.Callback() {
         public boolean handleMessage(Message msg) {
            switch(msg.what) {
            case 1:
               // Drops any other queued refresh, so a burst of requests collapses into this one
               // run.
               ConnectivityManagerImpl.this.mWorkHandler.removeMessages(1);
               ConnectivityManagerImpl.this.setCache(ConnectivityManagerImpl.this.getNetworkInfoInternal(), ConnectivityManagerImpl.this.getFrom(msg));
               break;
            case 2:
               // Discards older pending notifications, so only the state carried by this message
               // is delivered.
               ConnectivityManagerImpl.this.mWorkHandler.removeMessages(2);
               Object obj = msg.obj;
               // Messages without a NetworkStateSource payload are ignored.
               if (obj != null && obj instanceof NetworkStateSource) {
                  ConnectivityManagerImpl.this.notifyChange((NetworkStateSource)obj, ConnectivityManagerImpl.this.getFrom(msg));
               }
            }

            return true;
         }
      });
      this.mReceiver = new BroadcastReceiver() {
         public void onReceive(Context context, Intent intent) {
            if (ConnectivityManagerImpl.this.mDebug) {
               Log.d(ConnectivityManagerImpl.this.TAG, "onReceive");
            }

            // Each broadcast replaces any pending refresh, so rapid connectivity changes lead to a
            // single system query.
            ConnectivityManagerImpl.this.mWorkHandler.removeMessages(1);
            Message msg = ConnectivityManagerImpl.this.mWorkHandler.obtainMessage(1);
            ConnectivityManagerImpl.this.setFrom(msg, "onReceive");
            msg.sendToTarget();
         }
      };

      // If registration throws, the error is only printed, and the cache then refreshes only
      // through the initial message and explicit getter calls.
      try {
         IntentFilter filter = new IntentFilter();
         filter.addAction(this.NET_CHANGED_ACTION);
         filter.addAction("android.net.wifi.STATE_CHANGE");
         this.mContext.registerReceiver(this.mReceiver, filter);
      } catch (Throwable t) {
         t.printStackTrace();
      }

      // The first refresh runs one second after construction, tagged init, so the cache fills
      // without blocking the constructor.
      this.mWorkHandler.removeMessages(1);
      Message message = this.mWorkHandler.obtainMessage(1);
      this.setFrom(message, "init");
      this.mWorkHandler.sendMessageDelayed(message, 1000L);
   }

   // A change is reported when the new value is null and the old one is not, or when
   // NetworkStateSource.equals reports a difference; e.g. null vs null gives no change, while WIFI
   // vs UNAVAILABLE gives a change.
   private boolean checkChange(NetworkStateSource newInfo, NetworkStateSource oldInfo) {
      return null == newInfo?oldInfo != null:!newInfo.equals(oldInfo);
   }

   // Prefers the connection's extra info and falls back to the subtype name when that is null;
   // e.g. null extra info with subtype name LTE gives LTE.
   private String getExtra(NetworkInfo info) {
      String extraInfo = info.getExtraInfo();
      return extraInfo == null?info.getSubtypeName():extraInfo;
   }

   // Reads the tag stored by setFrom; a null message, a missing bundle or an empty tag yields
   // unknown.
   private String getFrom(@NonNull Message msg) {
      Bundle data = msg == null?null:msg.getData();
      String from = data != null?data.getString(this.KEY_FROM):null;
      return TextUtils.isEmpty(from)?"unknown":from;
   }

   // Builds a fresh snapshot from the system services; the result is non-null because a failure or
   // a disconnected state falls through to UNAVAILABLE.
   @NonNull
   private NetworkStateSource getNetworkInfoInternal() {
      NetworkInfo info = null;
      NetworkStateSource networkInfo = null;

       try {
          ConnectivityManager connectivityManager = (ConnectivityManager)this.mContext.getSystemService("connectivity");
          info = connectivityManager.getActiveNetworkInfo();
          // Only networks that are connected, connecting or roaming get a typed state; otherwise
          // the state stays null and becomes UNAVAILABLE below.
          if(info != null && (info.isConnectedOrConnecting() || info.isRoaming())) {
             if(info.getType() == 1) {
                networkInfo = new NetworkStateSource(NetworkState.WIFI);
             }

             if(info.getType() == 0) {
                String subtypeName = info.getSubtypeName();
                // Maps the raw subtype code to a generation bucket; e.g. subtype 13 yields NET_4G
                // and subtype 20 yields NET_5G.
                switch(info.getSubtype()) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                case 16:
                   networkInfo = new NetworkStateSource(NetworkState.NET_2G);
                   break;
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                case 17:
                   networkInfo = new NetworkStateSource(NetworkState.NET_3G);
                   break;
                case 13:
                case 18:
                case 19:
                   networkInfo = new NetworkStateSource(NetworkState.NET_4G);
                   break;
                case 20:
                   networkInfo = new NetworkStateSource(NetworkState.NET_5G);
                   break;
                default:
                   // Unlisted subtypes are classified by name: the three names here count as 3G,
                   // and anything else counts as 2G with the extra text recorded.
                   if (!subtypeName.equalsIgnoreCase("TD-SCDMA") && !subtypeName.equalsIgnoreCase("WCDMA") && !subtypeName.equalsIgnoreCase("CDMA2000")) {
                      networkInfo = new NetworkStateSource(NetworkState.NET_2G);
                      networkInfo.setExtra(this.getExtra(info));
                   } else {
                      networkInfo = new NetworkStateSource(NetworkState.NET_3G);
                   }
                }
             }

             if (null != networkInfo) {
                // The metered flag comes from the active network and is set only when a typed
                // state was built.
                networkInfo.setMetered(connectivityManager.isActiveNetworkMetered());
             }
          }
       } catch (Exception e) {
          e.printStackTrace();
       }

      if(null == networkInfo) {
         networkInfo = new NetworkStateSource(NetworkState.UNAVAILABLE);
      }

      // Wi-Fi states get the fixed extra wifi and store the extra info as the subtype name. Other
      // states take the connection's extra and subtype name, overwriting the extra set in the
      // default branch above.
      if(networkInfo.getState() == NetworkState.WIFI) {
         networkInfo.setExtra("wifi");
         networkInfo.setSubtypeName(null == info?null:this.getExtra(info));
      } else if(null != info) {
         networkInfo.setExtra(this.getExtra(info));
         networkInfo.setSubtypeName(info.getSubtypeName());
      }

      // The operator name is read only after the permission check passes; without permission, or
      // when the name is null or empty, it becomes unknown.
      try {
         if(!PermissionManager.getInstance().isPermissionPass()) {
            if(this.mDebug) {
               Log.w(this.TAG, "getNetworkOperatorName when user permission no pass: " + this.getThreadStackTrace(Thread.currentThread()));
            }

            networkInfo.setOperatorName("unknown");
         } else {
            TelephonyManager telephonyManager = (TelephonyManager)this.mContext.getSystemService("phone");
            String netName = telephonyManager.getNetworkOperatorName();
            if(null == netName || netName.length() == 0) {
               networkInfo.setOperatorName("unknown");
            } else {
               networkInfo.setOperatorName(netName);
            }
         }
      } catch (Throwable t) {
         t.printStackTrace();
      }

      return networkInfo;
   }

   // Puts each frame of the thread's stack on its own line; used only for debug warnings.
   private String getThreadStackTrace(Thread t) {
      StringBuilder res = new StringBuilder();
      StackTraceElement[] stackTraceElements = t.getStackTrace();
      StackTraceElement[] elements = stackTraceElements;
      int length = stackTraceElements.length;

      for(int i = 0; i < length; ++i) {
         StackTraceElement ste = elements[i];
         res.append(ste.toString()).append("\n");
      }

      return res.toString();
   }

   // Delivers to each non-null listener; both callers run this on the work thread, so listeners
   // are invoked there.
   private void notifyChange(NetworkStateSource info, String from) {
      if(this.mDebug) {
         Log.d(this.TAG, from + ": notifyChange: " + info);
      }

      Iterator iterator = this.mNetworkNetworkChangeCallbacks.iterator();

      while(iterator.hasNext()) {
         NetworkStateCallback callback = (NetworkStateCallback)iterator.next();
         if(callback != null) {
            callback.onNetworkStateChanged(this, info);
         }
      }

   }

   // Stores the new snapshot even when unchanged, then notifies only if checkChange saw a
   // difference.
   private void setCache(NetworkStateSource info, String from) {
      boolean changed = this.checkChange(info, this.mCache);
      if(this.mDebug) {
         StringBuilder sb = new StringBuilder();
         // Calls made from the main thread are logged at warning level to flag them.
         boolean isUIThread = this.mUIHandler.getLooper() == Looper.myLooper();
         sb.append(from).append(": setCache: ").append(Thread.currentThread()).append(", change: ").append(changed).append(", new: ").append(info).append(", old: ").append(this.mCache);
         if(isUIThread) {
            Log.w(this.TAG, sb.toString());
         } else {
            Log.d(this.TAG, sb.toString());
         }
      }

      this.mCache = info;
      if(changed) {
         // On the work thread, listeners run inline. Elsewhere, the state is handed over as a
         // notify message that replaces any queued one, so dispatch stays on the work thread.
         if(this.mWorkHandler.getLooper() == Looper.myLooper()) {
            this.notifyChange(info, from);
         } else {
            this.mWorkHandler.removeMessages(2);
            Message msg = this.mWorkHandler.obtainMessage(2);
            msg.obj = info;
            this.setFrom(msg, from);
            msg.sendToTarget();
         }
      }

   }

   // Tags a message with its origin for debug logs, creating the bundle if the message has none.
   private void setFrom(@NonNull Message msg, String from) {
      Bundle data = msg.getData();
      if(data == null) {
         data = new Bundle();
         msg.setData(data);
      }

      data.putString(this.KEY_FROM, from);
   }

    // Ignores a null callback. The result comes from a fresh query and is delivered on whichever
    // thread runs it, not posted back to the main thread.
    public void checkAvailableNetwork(final ResultCallback<Boolean> callback) {
        if(null != callback) {
            this.runOnBgThreadWhenUIThread(new Runnable() {
                public void run() {
                    callback.onResult(ConnectivityManagerImpl.this, Boolean.valueOf(ConnectivityManagerImpl.this.isAvailableNetwork(ConnectivityManagerImpl.this.getNetworkInfo())));
                }
            });
        }

    }

    // Runs the check off the main thread; MobileNetworkCheck then posts the answer to the main
    // thread.
    public void checkMobileNetwork(final ResultCallback<Boolean> callback) {
        this.runOnBgThreadWhenUIThread(new MobileNetworkCheck(this, callback));
    }

    // Same flow as the mobile check, with WifiNetworkCheck testing for the WIFI state.
    public void checkWifiNetwork(final ResultCallback<Boolean> callback) {
       this.runOnBgThreadWhenUIThread(new WifiNetworkCheck(this, callback));
    }

   // Queries the system on the calling thread, which can block, and updates the cache so listeners
   // hear of a change; debug builds log a stack trace when this is called on the main thread.
   @Override
   @NonNull
   public NetworkStateSource getNetworkInfo() {
      if(this.mDebug) {
         boolean info = this.mUIHandler.getLooper() == Looper.myLooper();
         String msg = "getNetworkInfo: " + Thread.currentThread();
         if(info) {
            Log.w(this.TAG, msg);
            Log.w(this.TAG, "getNetworkInfo in ui thread: " + this.getThreadStackTrace(Thread.currentThread()));
         } else {
            Log.d(this.TAG, msg);
         }
      }

      NetworkStateSource networkInfo = this.getNetworkInfoInternal();
      this.setCache(networkInfo, "getNetworkInfo");
      return networkInfo;
   }

   // Ignores a null callback. The fresh state reaches the callback on the background transaction
   // thread, or on the caller's own thread when called off the main thread.
   public void getNetworkInfoAsync(final ResultCallback<NetworkStateSource> callback) {
      if(null != callback) {
         this.runOnBgThreadWhenUIThread(new Runnable() {
            public void run() {
               callback.onResult(ConnectivityManagerImpl.this, ConnectivityManagerImpl.this.getNetworkInfo());
            }
         });
      }

   }

   // The first call fills the cache synchronously. Each call then returns the cached value and,
   // unless it runs on the work thread, schedules a refresh one second later that replaces any
   // pending one. E.g. calls at 0 s and 0.5 s produce a single refresh at about 1.5 s, so the
   // returned value can lag a recent change.
   @Override
   @NonNull
   public NetworkStateSource getNetworkInfoFromCache() {
      if(this.mCache == null) {
         this.mCache = this.getNetworkInfo();
      }

      if(this.mDebug) {
         String msg = "getNetworkInfoFromCache: " + Thread.currentThread();
         Log.d(this.TAG, msg);
      }

      if(this.mWorkHandler.getLooper() != Looper.myLooper()) {
         this.mWorkHandler.removeMessages(1);
         Message msg1 = this.mWorkHandler.obtainMessage(1);
         this.setFrom(msg1, "getNetworkInfoFromCache");
         this.mWorkHandler.sendMessageDelayed(msg1, 1000L);
      }

      return this.mCache;
   }

   // Null counts as unavailable; any state other than UNAVAILABLE, Wi-Fi or mobile, counts as
   // available.
   @Override
   public boolean isAvailableNetwork(NetworkStateSource info) {
      return null != info && NetworkState.UNAVAILABLE != info.getState();
   }

   public boolean isMeteredNetwork(NetworkStateSource networkInfo) {
      return null != networkInfo && networkInfo.isMetered();
   }

   // Mobile means any state other than UNAVAILABLE and WIFI, so every generation bucket qualifies;
   // null returns false.
   public boolean isMobileNetwork(NetworkStateSource info) {
      return null != info && info.getState() != NetworkState.UNAVAILABLE && info.getState() != NetworkState.WIFI;
   }

   // True only when the state is WIFI and the metered flag is set.
   public boolean isWifiAndMeteredNetwork(NetworkStateSource networkInfo) {
      return isWifiNetwork(networkInfo) && isMeteredNetwork(networkInfo);
   }

   public boolean isWifiNetwork(NetworkStateSource info) {
      return null != info && NetworkState.WIFI == info.getState();
   }

   // Wi-Fi with the metered flag cleared; a null state returns false.
   @Override
   public boolean isWifiNoMeteredNetwork(NetworkStateSource networkInfo) {
      return isWifiNetwork(networkInfo) && !isMeteredNetwork(networkInfo);
   }

   // Null is ignored, and a callback already in the set is not added twice.
   @Override
   public void registerNetworkCallback(NetworkStateCallback callback) {
      if(callback != null) {
         this.mNetworkNetworkChangeCallbacks.add(callback);
      }

   }

   // Null is ignored, and removing an unregistered callback has no effect.
   @Override
   public void unRegisterNetworkCallback(NetworkStateCallback callback) {
      if(callback != null) {
         this.mNetworkNetworkChangeCallbacks.remove(callback);
      }

   }

    // On the main thread, wraps the task in an immediate-priority transaction run on the router's
    // io scheduler. On any other thread it runs inline, so the caller waits for it to finish.
    private final void runOnBgThreadWhenUIThread(@NonNull final Runnable runnable) {
       if(mUILooper.equals(Looper.myLooper())) {
          BaseTransation method = new BaseTransation(0, BaseTransation.Priority.IMMEDIATE) {
             @Override
             protected Object compute() {
                runnable.run();
                return null;
             }

             @Override
             public int compareTo(@NonNull Object object) {
                return 0;
             }
          };
          CdoRouter.getService(TransactionExecutor.class).startTransaction((BaseTransaction) method, (IScheduler) CdoRouter.getService(SchedulerProvider.class).io());
       } else {
          runnable.run();
       }
    }

    // Runs inline on the main thread and otherwise posts to the main looper's handler; the check
    // classes use it to deliver results there.
    final void runOnUIThread(@NonNull final Runnable runnable) {
       if(mUILooper.equals(Looper.myLooper())) {
          runnable.run();
       } else {
          mUIHandler.post(runnable);
       }
    }
}
