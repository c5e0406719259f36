/*
 * Checks what the Robolectric application's startup leaves behind: the app context, the router's
 * MmkvService and network engine, and a one-time safeguard reset guarded by a preference flag. The
 * second test calls onCreate again by hand to show that the reset runs only while that flag is
 * false.
 */
package com.oplus.appdetail.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nearme.common.util.AppUtil;
import com.nearme.network.INetRequestEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.detail.util.PreferenceHelper2;
import app.prefs.MmkvService;
import app.prefs.MmkvServiceImpl;
import app.router.CdoRouter;
import app.safeguard.SafeguardSwitchManager;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startRunsTheAppsInit() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        assertSame(app, AppUtil.getAppContext());
        assertTrue(CdoRouter.getService(MmkvService.class) instanceof MmkvServiceImpl);
        assertTrue(CdoRouter.getService(INetRequestEngine.class) != null);
        // the one-time safeguard reset ran and left its flag
        assertTrue(PreferenceHelper2.getBoolean(app, "appdetail_key_change_mode", false));
    }

    @Test
    public void safeguardResetRunsOnlyOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the flag and setting the switch status to 1 makes the next onCreate treat the
        // reset as not yet done, so it turns safeguard off.
        PreferenceHelper2.putBoolean(app, "appdetail_key_change_mode", false);
        PreferenceHelper2.putInt(app, "appdetail_key_safe_guard_switch_status", 1);
        app.onCreate();
        assertFalse(SafeguardSwitchManager.INSTANCE.isSafeguardOn());

        // The flag is now true from the previous onCreate, so this time status 1 is expected to
        // stay and isSafeguardOn to report true.
        PreferenceHelper2.putInt(app, "appdetail_key_safe_guard_switch_status", 1);
        app.onCreate();
        assertTrue(SafeguardSwitchManager.INSTANCE.isSafeguardOn());
    }
}
