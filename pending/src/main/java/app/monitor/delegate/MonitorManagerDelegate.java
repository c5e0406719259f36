/*
 * Wraps an IMonitorManager so that a null or failing implementation never throws into callers.
 * getMzMonitor forwards to the wrapped manager, catches any Throwable, logs it and reports it
 * under the wrapped class name, and returns null in that case.
 */
package app.monitor.delegate;

import com.heytap.msp.opos.cmn.interapi.monitor.IMonitorManager;
import com.heytap.msp.opos.cmn.interapi.monitor.mz.IMzMonitor;

import util.DeviceUtil2;
import reporting.ErrorReporter;

/**
 * 监测管理类委托类
 */
public class MonitorManagerDelegate  implements IMonitorManager{
    private String delegateClassName = "";
    private final IMonitorManager delegate;

    public MonitorManagerDelegate(IMonitorManager delegate) {
        this.delegate = delegate;
        if(delegate!=null){
            try {
                // If the name lookup fails, the field keeps its empty string, and that empty
                // string becomes the report key.
                delegateClassName=delegate.getClass().getName();
            }catch (Throwable t){
            }
            DeviceUtil2.info("MonitorManagerDelegate","MonitorManagerClassName:"+delegateClassName);
        }
    }

    @Override
    public IMzMonitor getMzMonitor() {
        IMzMonitor mzMonitor = null;
        if(delegate != null) {
            try {
                mzMonitor = delegate.getMzMonitor();
            } catch (Throwable t) {
                DeviceUtil2.warn("MonitorManagerDelegate", "getMzMonitor", t);
                ErrorReporter.getInstance().reportError(delegateClassName, "getMzMonitor", t);
            }
        }
        // Only whether a monitor was obtained is logged; the result is null both when no delegate
        // was supplied and when the call threw.
        DeviceUtil2.info("MonitorManagerDelegate","getMzMonitor result:"+(mzMonitor!=null));
        return mzMonitor;
    }
}
