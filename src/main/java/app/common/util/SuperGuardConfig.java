package app.common.util;

public interface SuperGuardConfig {

    /**
     * Reads and stores the switch status as a plain int.
     */
    int getSuperGuardSwitchStatus();

    void setSuperGuardSwitchStatus(int status);
}
