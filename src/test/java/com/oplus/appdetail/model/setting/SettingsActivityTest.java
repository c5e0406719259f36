/*
 * Exercises the settings page row by row through its preference fragment; row() looks up a
 * preference by its key string and fails if it is absent. Rows that open pages are checked through
 * the next started intent, and the cancel-recommend switch through CancelRecommendConfig. The
 * version row is checked through its assignment text after a check against StubServer, and the
 * safeguard row through the bottom panel it opens and the status it stores. tearDown stops the
 * server and puts the safeguard status back to 0, the switch-visibility flag back to "0" and the
 * switch back on. These values are stored outside the activity and would otherwise leak into later
 * tests.
 */
package com.oplus.appdetail.model.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.garberex.appcompat.preference.COUIPreference;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.appdetail.R;
import com.oplus.appdetail.model.cancel.CancelRecommendConfig;
import com.oplus.appdetail.modelv2.guide.fragment.EnhanceGuardPanelFragment;
import com.oplus.appdetail.modelv2.guide.fragment.EnhanceGuardPreferenceFragment;

import app.pellenix.BottomPanelFragment;
import app.safeguard.SafeguardSwitchManager;
import host.UpgradeHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * From its start: the settings page and what each row does (the safeguard panel, the verify
 * modes, the about page, the cancel-recommend switch, the version check).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() {
        StubServer.stop();
        SafeguardSwitchManager.INSTANCE.setSwitchStatus(0);
        CancelRecommendConfig.setShowCancelRecommendSwitch("0");
        CancelRecommendConfig.setCancelRecommendSwitch(true);
    }

    /**
     * Each round runs the queued main-looper work and then sleeps 10 ms, so work finishing on
     * other threads can post more before the next round.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static SettingsActivity start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceFragmentCompat fragment(SettingsActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The generic return type lets callers assign straight to COUIPreference or
     * COUISwitchPreference; a row of another type throws ClassCastException at that assignment.
     */
    private static <T extends Preference> T row(SettingsActivity activity, int key) {
        T preference = fragment(activity).findPreference(activity.getString(key));
        assertNotNull(preference);
        return preference;
    }

    @Test
    public void verifyModesAndAboutRowsOpenTheirPages() {
        SettingsActivity activity = start();

        // getNextStartedActivity takes intents in the order they were started, so each check reads
        // the intent started by the click just before it.
        row(activity, R.string.setting_identity_verify).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IdentityVerifyModeActivity.class.getName(), started.getComponent().getClassName());

        row(activity, R.string.setting_about).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void cancelRecommendSwitchStoresItsValue() {
        // The visibility flag "1" and the checked state are set before start(), so the row appears
        // visible and checked when the page is first built.
        CancelRecommendConfig.setShowCancelRecommendSwitch("1");
        CancelRecommendConfig.setCancelRecommendSwitch(true);
        SettingsActivity activity = start();
        COUISwitchPreference recommend = row(activity, R.string.setting_cancel_recommend);
        assertTrue(recommend.isVisible());
        assertTrue(recommend.isChecked());

        // Each click flips both the check mark and the stored value: from true to false, then back
        // to true.
        recommend.performClick();

        assertFalse(recommend.isChecked());
        assertFalse(CancelRecommendConfig.isCancelRecommendSwitchOn());
        recommend.performClick();
        assertTrue(CancelRecommendConfig.isCancelRecommendSwitchOn());
    }

    @Test
    public void versionRowChecksForAnUpdate() throws Exception {
        UpgradeHost.prepare();
        StubServer.start();
        SettingsActivity activity = start();
        COUIPreference version = row(activity, R.string.setting_version);
        assertEquals(activity.getString(R.string.upgrade_check), String.valueOf(version.getAssignment()));
        // the update stand-in holds nothing newer than the version installed now
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The installed version code is raised to 51500 and the package reinstalled, so the check
        // compares the server's offer with this value and the row should end on upgrade_latest.
        info.setLongVersionCode(51500);
        shadowOf(app.getPackageManager()).installPackage(info);

        version.performClick();
        String latest = activity.getString(R.string.upgrade_latest);
        // Up to 300 rounds of about 10 ms each, roughly 3 seconds, stopping as soon as the
        // assignment text matches; the assertion below reports a timeout.
        for (int i = 0; i < 300 && !latest.equals(String.valueOf(version.getAssignment())); i++) {
            idle(1);
        }

        assertEquals(latest, String.valueOf(version.getAssignment()));
    }

    @Test
    public void safeguardRowOpensThePanelWhereTurningOnStoresTheMode() throws Exception {
        // With status 0 stored before start, the row's assignment must read setting_state_off.
        SafeguardSwitchManager.INSTANCE.setSwitchStatus(0);
        SettingsActivity activity = start();
        COUIPreference safeguard = row(activity, R.string.setting_safeguard);
        assertEquals(activity.getString(R.string.setting_state_off), String.valueOf(safeguard.getAssignment()));

        safeguard.performClick();
        idle(5);
        // The panel is found by type among the activity's fragments; if several matched, the last
        // one in the list would be used.
        BottomPanelFragment panel = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomPanelFragment) {
                panel = (BottomPanelFragment) f;
            }
        }
        assertNotNull(panel);
        // The panel's main fragment must be an EnhanceGuardPanelFragment, and the switch
        // preference is searched for among its own child fragments.
        EnhanceGuardPanelFragment page = (EnhanceGuardPanelFragment) panel.getMainPanelFragment();
        EnhanceGuardPreferenceFragment preferences = null;
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof EnhanceGuardPreferenceFragment) {
                preferences = (EnhanceGuardPreferenceFragment) f;
            }
        }
        assertNotNull(preferences);
        COUISwitchPreference guard = preferences.findPreference(activity.getString(R.string.guide_enhance_guard_key));
        assertNotNull(guard);
        assertFalse(guard.isChecked());

        // One click on the panel's switch must check it, store status 3 and update the settings
        // row's assignment to on, all without the page being reopened.
        guard.performClick();
        idle(5);

        assertTrue(guard.isChecked());
        assertEquals(3, SafeguardSwitchManager.INSTANCE.loadSwitchStatus());
        assertEquals(activity.getString(R.string.setting_state_on), String.valueOf(safeguard.getAssignment()));
    }
}
