/*
 * Feeds RiskRepository APKs written as zip files and checks the ScanState list its scanRiskFlow
 * emits, with and without the scan service bound. registerScanService makes ApkVirusScanService
 * resolvable: it adds a package flagged as a system app, declares the service with a filter for
 * its action, creates the service and tells the application shadow to return its binder to any
 * bindService with that intent. info() wraps a file, the client risks and the server RiskDto list
 * into the repository's input; scan() collects the flow on Dispatchers.IO while idling the main
 * looper.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import android.app.Application
import com.coloros.safecenter.virusscan.ApkVirusScanService
import com.heytap.cdo.security.domain.pellenix.RiskDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The risk scan: RiskRepository binds the system scan service (the stand-in
 * ApkVirusScanService, registered here as the host would: a system app answering
 * CHECK_APK_VIRUS), sends it the APK over a Messenger (what=3), reads its reply (what=5) and adds
 * the client and server risks; the risks come out sorted by score.
 */
@RunWith(RobolectricTestRunner::class)
class RiskRepositoryTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun registerScanService() {
        val pkg = "com.coloros.safecenter"
        val component = ComponentName(pkg, ApkVirusScanService::class.java.name)
        val info = PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                flags = ApplicationInfo.FLAG_SYSTEM
            }
        }
        val pm = shadowOf(app.packageManager)
        pm.installPackage(info)
        pm.addServiceIfNotPresent(component)
        // The filter lets the service be found by its action, not only by explicit component.
        pm.addIntentFilterForService(component, IntentFilter(ApkVirusScanService.ACTION))
        val intent = Intent(ApkVirusScanService.ACTION).setComponent(component)
        // create() runs onCreate before onBind, so the binder handed out comes from a created
        // service.
        val service = Robolectric.buildService(ApkVirusScanService::class.java, intent).create().get()
        // Robolectric connects no service on bindService unless told; this maps the intent to the
        // component and the binder returned by onBind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent))
    }

    private fun apk(name: String, vararg entries: Pair<String, String>): File {
        val file = File.createTempFile(name, ".apk")
        ZipOutputStream(FileOutputStream(file)).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml")); zip.write(ByteArray(16)); zip.closeEntry()
            for ((entry, text) in entries) {
                // Each (entry, text) pair becomes one zip entry holding the text as UTF-8 bytes.
                zip.putNextEntry(ZipEntry(entry)); zip.write(text.toByteArray()); zip.closeEntry()
            }
        }
        return file
    }

    private fun info(file: File, clientRisks: List<ClientRisk> = emptyList(), riskDtos: List<RiskDto>? = null) =
        RiskScanInfo(
            ApkInfo2("tag", Uri.fromFile(file), "com.example.browser", "com.example.app", "App", null, 1),
            RiskScanConfig("", 0, "", riskDtos, false),
            clientRisks
        )

    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    private fun scan(info: RiskScanInfo): List<ScanState> {
        val deferred = GlobalScope.async(Dispatchers.IO) { RiskRepository(info).scanRiskFlow().toList() }
        val deadline = System.currentTimeMillis() + 20_000
        while (!deferred.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val states = runBlocking { deferred.await() }
        println("scan ${info.apkInfo.packageUri} -> $states")
        return states
    }

    @Test
    fun infectedApkGivesTheServiceRisksFirst() {
        registerScanService()
        // The assets entry holds the standard antivirus test string, which the service is expected
        // to report as Android.Test.Eicar, and the dex text names an ads view class, expected to
        // yield risk.has.ads.
        val file = apk("infected",
            "assets/test.txt" to "X5O!P%@AP[4\\PZX54(P^)7CC)7}\$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!\$H+H*",
            "classes.dex" to "dex\n035 Lcom/google/android/gms/ads/AdView;")
        val states = scan(info(file, listOf(ClientRisk.APK_32BIT)))

        // With the service bound, the flow first emits ScanStateDone and ends with the ScanResult.
        assertEquals(ScanStateDone, states.first())
        val risks = (states.last() as ScanResult).risks
        // The service's risk, at level 3, has the highest score, so it comes before the client
        // risks.
        assertEquals("Android.Test.Eicar", risks.first().riskId)
        assertEquals(3, risks.first().riskLevel)
        assertTrue(risks.any { it.riskId == "risk.has.ads" })
        // The check below compares scores only, so risks with equal scores may come in any order.
        assertTrue(risks.any { it.riskId == "risk.32bits" })
        // sorted by score, highest first
        assertEquals(risks.sortedByDescending { it.score }.map { it.score }, risks.map { it.score })
    }

    @Test
    fun cleanApkWithoutOtherRisksIsIdle() {
        registerScanService()
        // No service, client or server risks means the flow ends in ScanStateIdle rather than a
        // result.
        val states = scan(info(apk("clean", "classes.dex" to "dex\n035 Lcom/example/Main;")))
        assertEquals(ScanStateIdle, states.last())
    }

    @Test
    fun withoutTheServiceOnlyClientAndServerRisksCount() {
        val server = RiskDto().apply { id = "Android.Riskware.Fake.A"; name = "Fake"; level = 2; describe = "Fake" }
        // No service is registered, so the test string goes unreported; only the 32-bit client
        // risk and the server risk remain.
        val file = apk("infected2", "assets/test.txt" to "EICAR-STANDARD-ANTIVIRUS-TEST-FILE")
        val states = scan(info(file, listOf(ClientRisk.APK_32BIT), listOf(server)))
        // Without the service no ScanStateDone is emitted, so the result is the only state.
        val risks = (states.single() as ScanResult).risks
        assertEquals(setOf("risk.32bits", "Android.Riskware.Fake.A"), risks.map { it.riskId }.toSet())
        // The server risk, at level 2, outscores the 32-bit client risk and comes first.
        assertEquals("Android.Riskware.Fake.A", risks.first().riskId)
    }
}
