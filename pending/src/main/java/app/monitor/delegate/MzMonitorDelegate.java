/*
 * Forwards each IMzMonitor call to a wrapped implementation and shields callers from it. Every
 * method does nothing when the delegate is null, and it catches any Throwable, logging it through
 * DeviceUtil2 and reporting it to ErrorReporter under the delegate's class name and a per-method
 * label. The wrapper holds no state besides the delegate and its class name, so any required call
 * order is whatever the wrapped implementation expects. Failures are swallowed, so the void
 * methods give callers no sign of an error, and getMsaOaid falls back to an empty string.
 */
package app.monitor.delegate;

import android.content.Context;
import android.view.View;

import com.heytap.msp.opos.cmn.interapi.monitor.mz.IMzCallBack;
import com.heytap.msp.opos.cmn.interapi.monitor.mz.IMzMonitor;

import util.DeviceUtil2;
import appcontext.AppContextProvider;
import reporting.ErrorReporter;

/**
 * 广告监测委托类
 */
public class MzMonitorDelegate  implements IMzMonitor {
    /**
     * Set once at construction and passed as the first argument of every error report; it stays
     * empty if the delegate is null or getName throws.
     */
    private String delegateClassName = "";
    private final IMzMonitor delegate;

    public MzMonitorDelegate(IMzMonitor delegate) {
        this.delegate = delegate;
        // Only a non-null delegate gets its class name resolved and logged; with a null delegate
        // every later method is a no-op.
        if(delegate!=null){
            try {
                delegateClassName=delegate.getClass().getName();
            }catch (Throwable t){
            }
            DeviceUtil2.info("MzMonitorManagerDelegate","MzMonitorClassName:"+delegateClassName);
        }
    }

    @Override
    public void init(Context context, String pkgName) {
        if(delegate != null) {
            try {
                // The delegate receives what AppContextProvider returns for the given context, not
                // the caller's context object itself.
                delegate.init(AppContextProvider.getInstance().getAppContext(context),pkgName);
            } catch (Throwable t) {
                DeviceUtil2.warn("MzMonitorManagerDelegate", "init", t);
                ErrorReporter.getInstance().reportError(delegateClassName, "init", t);
            }
        }
    }

    @Override
    public void stop(String pkgName) {
        if(delegate != null) {
            try {
                // A failed stop is reported but not retried, so the caller cannot tell whether
                // monitoring for pkgName actually stopped.
                delegate.stop(pkgName);
            } catch (Throwable e) {
                DeviceUtil2.warn("MzMonitorManagerDelegate", "stop", e);
                ErrorReporter.getInstance().reportError(delegateClassName, "stop", e);
            }
        }
    }

    @Override
    public void terminateSDK() {
        if(delegate != null) {
            try {
                // As with stop, a throw here is swallowed after reporting.
                delegate.terminateSDK();
            } catch (Throwable e) {
                DeviceUtil2.warn("MzMonitorManagerDelegate", "terminateSDK", e);
                ErrorReporter.getInstance().reportError(delegateClassName, "terminateSDK", e);
            }
        }
    }

    @Override
    public void onClick(String pkgName, IMzCallBack callBack) {
        if(delegate != null) {
            try {
                // The debug line is written before forwarding, so it records the attempt even when
                // the delegate then throws.
                DeviceUtil2.debug("MzMonitorManagerDelegate", "onClick");
                delegate.onClick(pkgName, callBack);
            } catch (Throwable e) {
                DeviceUtil2.warn("MzMonitorManagerDelegate", "onClick", e);
                ErrorReporter.getInstance().reportError(delegateClassName, "onClick", e);
            }
        }
    }

    @Override
    public void onExpose(String pkgName, View view, IMzCallBack callBack) {
        if(delegate != null) {
            try {
                delegate.onExpose(pkgName, view, callBack);
            } catch (Throwable e) {
                DeviceUtil2.warn("MzMonitorManagerDelegate", "onExpose", e);
                // Both onExpose overloads share the warn tag "onExpose" but report different
                // labels: onExpose2 for this untimed form and onExpose1 for the timed form. This
                // lets error reports tell them apart.
                ErrorReporter.getInstance().reportError(delegateClassName, "onExpose2", e);
            }
        }
    }

    @Override
    public void onExpose(String pkgName, View view, int view_time, IMzCallBack callBack) {
        if(delegate != null) {
            try {
                delegate.onExpose(pkgName, view, view_time, callBack);
            } catch (Throwable e) {
                DeviceUtil2.warn("MzMonitorManagerDelegate", "onExpose", e);
                ErrorReporter.getInstance().reportError(delegateClassName, "onExpose1", e);
            }
        }
    }

    @Override
    public void videoImp(String pkgName, View view, int viewTime, int videoTime, IMzCallBack callBack) {
        if(delegate != null) {
            try {
                // viewTime and videoTime are passed through unchecked; any range rules belong to
                // the delegate.
                delegate.videoImp(pkgName, view, viewTime, videoTime, callBack);
            } catch (Throwable t) {
                DeviceUtil2.warn("MzMonitorManagerDelegate", "videoImp", t);
                ErrorReporter.getInstance().reportError(delegateClassName, "videoImp", t);
            }
        }
    }

    @Override
    public void disPlayImp(String pkgName, View view, int viewTime, IMzCallBack callBack) {
        if(delegate != null) {
            try {
                // The report label keeps the method's own casing, "disPlayImp", so reports match
                // the interface name.
                delegate.disPlayImp(pkgName, view, viewTime, callBack);
            } catch (Throwable t) {
                DeviceUtil2.warn("MzMonitorManagerDelegate", "disPlayImp", t);
                ErrorReporter.getInstance().reportError(delegateClassName, "disPlayImp", t);
            }
        }
    }

    @Override
    public void onVideoExpose(String pkgName, View view, int viewTime, IMzCallBack callBack) {
        if(delegate != null) {
            try {
                delegate.onVideoExpose(pkgName, view, viewTime, callBack);
            } catch (Throwable e) {
                DeviceUtil2.warn("MzMonitorManagerDelegate", "onVideoExpose", e);
                ErrorReporter.getInstance().reportError(delegateClassName, "onVideoExpose", e);
            }
        }
    }

    @Override
    public void onTrackExpose(String pkgName, View view, int viewTime, IMzCallBack callBack) {
        if(delegate != null) {
            try {
                delegate.onTrackExpose(pkgName, view, viewTime, callBack);
            } catch (Throwable e) {
                DeviceUtil2.warn("MzMonitorManagerDelegate", "onTrackExpose", e);
                ErrorReporter.getInstance().reportError(delegateClassName, "onTrackExpose", e);
            }
        }
    }

    @Override
    public void setLogState(boolean state) {
        if(delegate != null) {
            try {
                // The flag goes only to the delegate; this wrapper's own DeviceUtil2 logging is
                // not affected by it.
                delegate.setLogState(state);
            } catch (Throwable e) {
                DeviceUtil2.warn("MzMonitorManagerDelegate", "setLogState", e);
                ErrorReporter.getInstance().reportError(delegateClassName, "setLogState", e);
            }
        }
    }

    @Override
    public String getMsaOaid() {
        if(delegate != null) {
            try {
                // The delegate's value is returned as is and may itself be null; only a missing
                // delegate or a thrown error reaches the empty-string fallback below.
                return delegate.getMsaOaid();
            }catch (Throwable t){
                DeviceUtil2.warn("MzMonitorManagerDelegate", "getMsaOaid", t);
                ErrorReporter.getInstance().reportError(delegateClassName, "getMsaOaid", t);
            }
        }
        return "";
    }

    @Override
    public void initMsa(Context context) {
        if(delegate != null) {
            try {
                // Unlike init, initMsa hands the caller's context straight to the delegate without
                // going through AppContextProvider.
                delegate.initMsa(context);
            }  catch (Throwable t) {
                DeviceUtil2.warn("MzMonitorManagerDelegate", "initMsa", t);
                ErrorReporter.getInstance().reportError(delegateClassName, "initMsa", t);
            }
        }

    }

    @Override
    public void setVisitorMode(boolean state) {
        if(delegate != null) {
            try {
                // The requested mode is logged before forwarding, so the log shows it even if the
                // delegate then throws.
                DeviceUtil2.info("MzMonitorManagerDelegate","setVisitorMode:"+state);
                delegate.setVisitorMode(state);
            } catch (Throwable t) {
                DeviceUtil2.warn("MzMonitorManagerDelegate", "setVisitorMode", t);
                ErrorReporter.getInstance().reportError(delegateClassName, "setVisitorMode", t);
            }
        }
    }
}
