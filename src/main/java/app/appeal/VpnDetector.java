/*
 * Reports whether a tunnel-style interface is active by walking the device's network interfaces
 * and looking for one named tun0 or ppp0 that is up and has at least one address.
 */
package app.appeal;

import app.common.util.AppLog;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class VpnDetector {
    public static boolean isVpnUsed2(){
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if(niList != null) {
                for (NetworkInterface ni : Collections.list(niList)) {
                    if(!ni.isUp() || ni.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    AppLog.debug("appdetail", "isVpnUsed() NetworkInterface Name: " + ni.getName());
                    if ("tun0".equals(ni.getName()) || "ppp0".equals(ni.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable  e) {
            // Any failure while listing interfaces ends the scan and yields false.
            e.printStackTrace();
        }

        return false;
    }
}
