/*
 * Runs rate-limited network diagnostics after a failed connection. detect takes the failing host
 * and port, and at most once every 120 seconds it starts a ping of that host plus TCP connect
 * probes to it and to the fixed probe targets. Each probe runs on its own new thread, so detect
 * returns without waiting for results. Results only reach the log through
 * LogUtility.warnConditional, with timings from SystemClock.elapsedRealtime. The static
 * lastCheckTime is the only state shared between calls and is guarded by the class lock.
 */
package app.network.monitor;

import android.os.SystemClock;
import android.text.TextUtils;

import com.nearme.network.monitor.NetError;
import com.nearme.network.util.LogUtility;
import com.nearme.network.util.NetAppUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

import netinfo.NetInfo;
import netinfo.NetInfoUtil;

import environment.AppEnv;

public class NetDetector {
    /**
     * Elapsed-realtime stamp of the last diagnostic run; it is zero until the first run, and the
     * check in detect treats zero as never run.
     */
    private static long lastCheckTime;
    /**
     * Fixed endpoints probed on every run in addition to the failing address; an entry equal to
     * the failing host and port is skipped so it is not connected twice.
     */
    private static ProbeTarget[] probeTargets = {new ProbeTarget("203.0.113.10", 80), new ProbeTarget("203.0.113.10", 443)};

    private static class ProbeTarget {
        public String host;
        public int port;

        ProbeTarget(String host2, int port2) {
            this.host = host2;
            this.port = port2;
        }
    }

    /**
     * Runs the system ping with three echo requests and a ten second deadline on a background
     * thread, logs every output line, then logs succ or fail from the exit status together with
     * the time since start.
     */
    private static void ping(final String host) {
        new Thread("NetDetector-Ping") {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                Process p = null;
                try {
                    p = Runtime.getRuntime().exec("ping -c 3 -w 10 " + host);
                } catch (Throwable e) {
                    LogUtility.warnConditional("NetDetector", "ping " + host + " error" + ", cost: " + (SystemClock.elapsedRealtime() - start) + " msg: " + NetError.getErrorFromException(e, false), false);
                }
                // The output is read to the end before waitFor, so the process does not block on a
                // full output pipe while this thread waits for it.
                try (BufferedReader buff = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                    String str = buff.readLine();
                    while (str != null) {
                        LogUtility.warnConditional("NetDetector", str, false);
                        str = buff.readLine();
                    }
                    if (p.waitFor() == 0) {
                        LogUtility.warnConditional("NetDetector", "ping " + host + " succ" + ", cost: " + (SystemClock.elapsedRealtime() - start), false);
                    } else {
                        LogUtility.warnConditional("NetDetector", "ping " + host + " fail" + ", cost: " + (SystemClock.elapsedRealtime() - start), false);
                    }
                } catch (Throwable e2) {
                    LogUtility.warnConditional("NetDetector", "ping " + host + " error" + ", cost: " + (SystemClock.elapsedRealtime() - start) + " msg: " + NetError.getErrorFromException(e2, false), false);
                } finally {
                    if (p != null) {
                        // The process is destroyed whatever the outcome, so a ping still running
                        // does not outlive this thread.
                        p.destroy();
                    }
                }
            }
        }.start();
    }

    /**
     * Opens a plain TCP connection on a background thread with a 10000 ms connect timeout, then
     * logs success or the mapped error with the elapsed time; try-with-resources closes the socket
     * right after.
     */
    private static void checkSocket(final String host, final int port) {
        new Thread("NetDetector-CheckSocket") {
            @Override
            public void run() {

                long start = SystemClock.elapsedRealtime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), 10000);
                    LogUtility.warnConditional("NetDetector", "checkSocketConn host: " + host + " port: " + port + " succ, cost: " + (SystemClock.elapsedRealtime() - start), false);
                } catch (Throwable trowable) {
                    LogUtility.warnConditional("NetDetector", "checkSocketConn host: " + host + " port: " + port + " faile, cost: " + (SystemClock.elapsedRealtime() - start) + " error: " + NetError.getErrorFromException(trowable, false), false);
                }

            }
        }.start();
    }

    private static void clearState() {
    }

    /**
     * Reads the current network info from AppEnv and logs its description before returning it
     * unchanged.
     */
    public static NetInfo getBasicNetInfo() {
        NetInfo netInfo = AppEnv.getInstance().getNetworkInfo();
        LogUtility.warnConditional("NetDetector", "BasicNetInfo: " + NetStateTracker.describeNetInfo(netInfo), false);
        return netInfo;
    }

    /**
     * Returns at once for a null or empty host; otherwise it starts the probes only when no run
     * has happened yet or more than 120000 ms have passed since the last one. For example, with a
     * last run at 10000 ms, a call at 100000 ms is dropped (90000 is not over 120000), while a
     * call at 140000 ms runs and moves the stamp to 140000.
     */
    public static synchronized void detect(String fromIp, int fromPort) {
        synchronized (NetDetector.class) {
            if (TextUtils.isEmpty(fromIp)) {
                return;
            }
            long current = SystemClock.elapsedRealtime();
            if (lastCheckTime <= 0 || current - lastCheckTime > 120000) {
                // The stamp is set before any probe starts, so further failures within the window
                // are dropped even while the probes are still running.
                lastCheckTime = current;
                if (NetInfoUtil.isAvailable(getBasicNetInfo()) && !NetAppUtil.isCdnFlagSet()) {
                    clearState();
                }
                ping(fromIp);
                checkSocket(fromIp, fromPort);
                if (probeTargets != null && probeTargets.length > 0) {
                    for (int i = 0; i < probeTargets.length; i++) {
                        ProbeTarget probeTarget = probeTargets[i];
                        // A target is skipped only when both host and port match the failing
                        // address; the same host on another port is still probed.
                        if (!fromIp.equals(probeTarget.host) || fromPort != probeTarget.port) {
                            checkSocket(probeTarget.host, probeTarget.port);
                        }
                    }
                }
            }
        }
    }
}
