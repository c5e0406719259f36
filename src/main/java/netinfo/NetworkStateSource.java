/*
 * A value object for the active network: the kind is fixed at construction and the other fields
 * are filled by setters. Several getters are aliases: getState, getNetworkState and c return the
 * same state, and getExtraInfo and getApn return the same extra string. equals, hashCode and
 * toString cover all five fields, so two snapshots compare equal only when every field matches.
 */
package netinfo;

import androidx.annotation.NonNull;

import com.nearme.network.connect.model.NetworkState;

import java.util.Objects;

/**
 * A snapshot of the active network: its kind, extra info (the APN on mobile, "wifi" on wifi),
 * subtype name, operator name and whether it is metered.
 */
public class NetworkStateSource {
    private final NetworkState state;
    /**
     * These fields stay null, and metered stays false, until their setters run.
     */
    private String extra;
    private String subtypeName;
    private String operatorName;
    private boolean metered;

    public NetworkStateSource(@NonNull NetworkState state) {
        this.state = state;
    }

    public NetworkState getState() {
        return state;
    }

    public NetworkState getNetworkState() {
        return state;
    }

    /** obfuscated name of {@link #getNetworkState()} */
    public NetworkState c() {
        return state;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtraInfo() {
        return extra;
    }

    public String getApn() {
        return extra;
    }

    public void setSubtypeName(String subtypeName) {
        this.subtypeName = subtypeName;
    }

    public String getSubtype() {
        return subtypeName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperator() {
        return operatorName;
    }

    public void setMetered(boolean metered) {
        this.metered = metered;
    }

    public boolean isMetered() {
        return metered;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetworkStateSource)) return false;
        NetworkStateSource that = (NetworkStateSource) o;
        // state is compared by reference, and each string may be null on either side.
        return metered == that.metered && state == that.state
                && Objects.equals(extra, that.extra)
                && Objects.equals(subtypeName, that.subtypeName)
                && Objects.equals(operatorName, that.operatorName);
    }

    @Override
    public int hashCode() {
        // The hash includes the mutable fields, so a snapshot changed after being used as a hash
        // key can no longer be found.
        return Objects.hash(state, extra, subtypeName, operatorName, metered);
    }

    @Override
    public String toString() {
        return "NetworkStateSource{state=" + state + ", extra=" + extra + ", subtypeName=" + subtypeName
                + ", operatorName=" + operatorName + ", metered=" + metered + '}';
    }
}
