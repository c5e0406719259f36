/*
 * Holds the network engine's view of the network: a fixed InnerNetworkState, plus apn, operator,
 * subtype and extra info set after construction. Unlike NetworkStateSource, it keeps the APN and
 * the extra info apart and defines no equals.
 */
package netmonitor;

import com.nearme.network.monitor.connect.InnerNetworkState;

/**
 * Network state as the network engine sees it.
 */
public class NetInfo {
    private final InnerNetworkState state;
    private String apn;
    private String operator;
    private String subtype;
    private String extraInfo;

    public NetInfo(InnerNetworkState state) {
        this.state = state;
    }

    public InnerNetworkState getState() {
        return state;
    }

    public boolean isAvailable() {
        // A null state counts as unavailable, just like UNAVAILABLE; every other state counts as
        // available.
        return state != null && state != InnerNetworkState.UNAVAILABLE;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        return "NetInfo{state=" + state + ", apn=" + apn + ", operator=" + operator + ", subtype=" + subtype
                + ", extraInfo=" + extraInfo + '}';
    }
}
