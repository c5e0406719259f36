/*
 * Calls InstallBarrageRepository.resolveInstallAction directly with a hand-built parse result and
 * jump parameter, so no activity or parsing runs. versionCompare installs a copy of the package
 * and walks the APK's version below, equal to and above it. channelWhiteList turns the stored
 * white-list entry for a calling channel off and on, then clears it and checks two callers that
 * skip the block. The result is judged only by which modelv2 ParsingResult subtype comes back.
 * LowVersion is also checked for the installed version name it carries.
 */
package com.oplus.appdetail.modelv2.parsing.reository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;

import app.installer.ApkInfo2;
import app.installer.ApkRiskInfo;
import app.installer.ParsingResult;
import com.oplus.appdetail.model.entrance.ChannelConfigSp;
import com.oplus.appdetail.modelv2.parsing.ParsingExtJumpParam;

import host.InstallerHost;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checks' branches of the parsing: version compare and the channel white-list. */
@RunWith(RobolectricTestRunner.class)
public class InstallBarrageRepositoryTest {
    private Application app;
    /**
     * JUnit makes a new test-class instance per test, so each test gets a fresh repository.
     */
    private final InstallBarrageRepository repository = new InstallBarrageRepository();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Only the package and the version code and name vary. The label, the size "1000", the risk
     * flag and the leading true are the same for every call, and the versions are strings as
     * ApkInfo2 stores them.
     */
    private static ParsingResult parsed(String pkg, String versionCode, String versionName) {
        ApkInfo2 info = new ApkInfo2();
        info.setPackageName(pkg);
        info.setAppLabel("Tiny App");
        info.setVersionCode(versionCode);
        info.setVersionName(versionName);
        info.setApkSize("1000");
        ApkRiskInfo risk = new ApkRiskInfo();
        risk.set64Bit("1");
        return new ParsingResult(true, info, risk);
    }

    /**
     * The extras carry a fixed track id, the calling channel's package and an AppOpsManager mode
     * as an int.
     */
    private static ParsingExtJumpParam param(String channel, int opMode) {
        return new ParsingExtJumpParam(new Intent()
                .putExtra("installTrackId", "tb")
                .putExtra("oplus_extra_pkg_name", channel)
                .putExtra("oplus_extra_app_op_mode", opMode));
    }

    private Object resolve(ParsingResult parsed, ParsingExtJumpParam p) {
        // The remaining arguments (null, an empty map and false) are the same in every call, so
        // only the parse result and the parameter decide the outcome.
        return repository.resolveInstallAction(parsed, null, new HashMap<>(), p, false);
    }

    @Test
    public void versionCompare() throws Exception {
        ParsingExtJumpParam installer = param("com.android.packageinstaller", AppOpsManager.MODE_DEFAULT);
        // The package is not installed yet, so there is nothing to compare and the result is a
        // safe completion.
        assertTrue(resolve(parsed("com.example.a", "3", "1.2"), installer)
                instanceof com.oplus.appdetail.modelv2.parsing.ParsingResult.ParsingSafeComplete);
        // With code 5, name "2.0" installed: APK code 3 is lower and gives LowVersion. Code 5 with
        // name "2.0" gives SameVersion, and code 7 is higher and gives ParsingSafeComplete.
        InstallerHost.installPackage(app, "com.example.a", 5, "2.0", "apps");
        Object lower = resolve(parsed("com.example.a", "3", "1.2"), installer);
        assertTrue(lower instanceof com.oplus.appdetail.modelv2.parsing.ParsingResult.LowVersion);
        assertEquals("2.0", ((com.oplus.appdetail.modelv2.parsing.ParsingResult.LowVersion) lower).getInstalledVerName());
        assertTrue(resolve(parsed("com.example.a", "5", "2.0"), installer)
                instanceof com.oplus.appdetail.modelv2.parsing.ParsingResult.SameVersion);
        // same code, other name: no same-version prompt
        assertTrue(resolve(parsed("com.example.a", "5", "2.0-b"), installer)
                instanceof com.oplus.appdetail.modelv2.parsing.ParsingResult.ParsingSafeComplete);
        assertTrue(resolve(parsed("com.example.a", "7", "3.0"), installer)
                instanceof com.oplus.appdetail.modelv2.parsing.ParsingResult.ParsingSafeComplete);
    }

    @Test
    public void channelWhiteList() {
        // The market caller is given MODE_ALLOWED, the mode under which the white-list is checked
        // at all.
        ParsingExtJumpParam market = param("com.example.market", AppOpsManager.MODE_ALLOWED);
        // The stored entry "0" makes the call Unsupported, and "1" lets it through as
        // ParsingSafeComplete.
        ChannelConfigSp.INSTANCE.updateWhiteList("com.example.market", "0");
        assertTrue(resolve(parsed("com.example.b", "1", "1.0"), market)
                instanceof com.oplus.appdetail.modelv2.parsing.ParsingResult.Unsupported);
        ChannelConfigSp.INSTANCE.updateWhiteList("com.example.market", "1");
        assertTrue(resolve(parsed("com.example.b", "1", "1.0"), market)
                instanceof com.oplus.appdetail.modelv2.parsing.ParsingResult.ParsingSafeComplete);
        // The last two calls run with the list empty, so their results do not depend on an entry.
        ChannelConfigSp.INSTANCE.clearWhiteList();
        // the platform installer itself is never blocked
        assertTrue(resolve(parsed("com.example.b", "1", "1.0"), param("com.android.packageinstaller", AppOpsManager.MODE_ALLOWED))
                instanceof com.oplus.appdetail.modelv2.parsing.ParsingResult.ParsingSafeComplete);
        // a channel not allowed to install by itself (op mode not ALLOWED) is not blocked here
        assertTrue(resolve(parsed("com.example.b", "1", "1.0"), param("com.example.market", AppOpsManager.MODE_DEFAULT))
                instanceof com.oplus.appdetail.modelv2.parsing.ParsingResult.ParsingSafeComplete);
    }
}
