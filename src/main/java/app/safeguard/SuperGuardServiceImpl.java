/*
 * Exposes the safeguard switch through the SuperGuardConfig interface, registered as a router
 * service, by passing reads and writes straight to SafeguardSwitchManager.
 */
package app.safeguard;

import com.heytap.cdo.component.annotation.RouterService;

import app.common.util.SuperGuardConfig;

@RouterService(interfaces = {SuperGuardConfig.class})
public class SuperGuardServiceImpl implements SuperGuardConfig {

    @Override
    public int getSuperGuardSwitchStatus() {
        // Returns the stored status, not the supported status.
        return SafeguardSwitchManager.INSTANCE.loadSwitchStatus();
    }

    @Override
    public void setSuperGuardSwitchStatus(int status) {
        SafeguardSwitchManager.INSTANCE.setSwitchStatus(status);
    }
}
