/*
 * Runs three kinds of request against one RheaService instance. That instance is created with
 * Robolectric and registered as the binder for its intent, so every bindService with that intent
 * reaches it. Each reply arrives through a callback that stores serialized bytes in an
 * AtomicReference, and awaitReply pumps the main looper until one is set. The steps run in order:
 * registering p2p_plugin_001, querying an unregistered plugin through a bare client, then
 * registering p2p_plugin_002 with ProbeBridge and rewriting a URL through it. The default
 * uncaught-exception handler is saved before the test and put back after it.
 */
package com.heytap.cdotech.rhea

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Looper
import app.callback.DataCallback
import app.ipc.ObjectSerializer
import app.prefs2.PluginPaths
import app.rhea.bridge.PluginRegistry
import bridge.BridgeApi
import bridge.IpList
import com.heytap.cdotech.ipc.model.ApiRequest
import com.heytap.cdotech.rhea.ipc.subprocess.bean.GetInfoBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.ResultBaseBean
import com.heytap.cdotech.rhea.ipc.subprocess.bean.ResultReWriteBean
import com.nearme.common.util.AppUtil
import ipc.IpcClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import plugin.ipc.PluginIpcClient
import plugin.rhea.RheaPlugin
import sdk.core.ClassNameMap
import java.io.File
import java.util.concurrent.atomic.AtomicReference

/**
 * A client bound to RheaService (BackgroundService over a Messenger) sends requests; the
 * service dispatches them (ApiDispatcher -> RequestHandlerFactory -> *Processor) and each gets its
 * Result*Bean reply on the client's callback. Robolectric plays the system: it hands the service's
 * binder to bindService.
 */
@RunWith(RobolectricTestRunner::class)
class RheaServiceTest {

    /** Plays a plugin's bridge class (found through the plugin's class loader's parent). */
    class ProbeBridge : BridgeApi {
        override fun init(context: Context, args: String) = 0
        override fun initChannel(context: Context, deviceId: String, localPath: String, hasLoaded: Boolean, logEnable: Boolean) = 0
        override fun resolveUrl(url: String): String? = null
        /**
         * Only requestUrl matters to the test. It replaces the CDN prefix with the local P2P
         * prefix, so a.apk under the first comes back under the second, the value that step 3
         * asserts. The other members return fixed values.
         */
        override fun requestUrl(url: String): String? = url.replace("https://cdn.vendor.example/", "https://p2p.localhost/")
        override fun pingUrl(url: String) = 0
        override fun getInfo(): String? = "probe"
        override fun pause() {}
        override fun resume() {}
        override fun release() = 0
        override fun setIpList(ipList: IpList?) {}
        override fun setDebugMode(isDebug: Boolean) {}
        override fun onNetworkChanged(networkType: String) {}
    }

    private var savedHandler: Thread.UncaughtExceptionHandler? = null

    /** A bare client of the same link: binds RheaService and posts one request. */
    class QueryClient : IpcClient() {
        /**
         * Binds with an explicit intent for RheaService, equal to the one registered in bindable,
         * so this client gets that same service's binder.
         */
        override fun bindService3(context: Context, connection: ServiceConnection) {
            context.bindService(Intent(context, RheaService::class.java), connection, Context.BIND_AUTO_CREATE)
        }

        /**
         * Serializes the bean into the request's params, sets the request code, and posts the
         * request together with the callback that receives the reply.
         */
        fun send(code: Int, bean: Any, callback: DataCallback) {
            val request = ApiRequest()
            request.requestCode = code
            request.params = ObjectSerializer.serialize(bean)
            postRequest(request, callback)
        }
    }

    @Before
    fun bindable() {
        // the plugin host installs its own crash monitor in its process; keep the test JVM's
        savedHandler = Thread.getDefaultUncaughtExceptionHandler()
        val app = AppUtil.getAppContext() as Application
        val service = Robolectric.buildService(RheaService::class.java).create().get()
        val intent = Intent(app, RheaService::class.java)
        // Registering the created service's onBind result makes Robolectric hand exactly this
        // instance to any client that binds with an equal intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, RheaService::class.java), service.onBind(intent))
    }

    @After
    fun restore() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler)
    }

    private fun awaitReply(reply: AtomicReference<ByteArray?>): ByteArray {
        val deadline = System.currentTimeMillis() + 10_000
        // Each round idles the main looper, so callbacks posted there run, and then sleeps 10 ms;
        // after 10 s of wall time the wait fails.
        while (reply.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return reply.get() ?: throw AssertionError("no reply within 10 s")
    }

    @Test
    fun boundClientsGetReplies() {
        val app = AppUtil.getAppContext()

        // 1. the plugin client registers its plugin (code 0, InitBean) and gets ResultBaseBean
        val initReply = AtomicReference<ByteArray?>()
        // The callbacks store a null payload as an empty array, so a null reply still ends the
        // wait in awaitReply.
        PluginIpcClient().initialize(app, "0123456789abcdef", "signature-md5", "p2p_plugin_001", "apk",
            false, null, DataCallback { initReply.set(it ?: ByteArray(0)) })
        val initBean = ObjectSerializer.deserialize(awaitReply(initReply)) as ResultBaseBean
        println("init reply: code ${initBean.code} msg ${initBean.msg}")
        // The reply code must equal PluginRegistry's pending count, and the plugin must then be
        // found in the registry.
        assertEquals(PluginRegistry.getPendingCount(), initBean.code)
        assertNotNull(PluginRegistry.getPlugin("p2p_plugin_001"))

        // 2. another client queries a plugin nobody registered (code 7, GetInfoBean): the
        // service answers that it is to be installed first
        val queryReply = AtomicReference<ByteArray?>()
        // The client is initialised on the main looper, the one that awaitReply idles, before send
        // posts the request.
        QueryClient().apply { init(app, Looper.getMainLooper()) }
            .send(ApiRequest.CODE_GET_INFO, GetInfoBean("p2p_plugin_unknown", "https://cdn.vendor.example/a.apk"),
                DataCallback { queryReply.set(it ?: ByteArray(0)) })
        val queryBean = ObjectSerializer.deserialize(awaitReply(queryReply)) as ResultBaseBean
        println("query reply: ${queryBean.javaClass.simpleName} code ${queryBean.code}")
        assertEquals(PluginRegistry.getStateInstalled(), queryBean.code)

        // 3. a registered plugin rewrites a url (code 5, UrlWriteBean -> ResultReWriteBean) for
        // RheaPlugin.urlRewrite, the P2P host's call; the plugin file is in place and its bridge
        // class is the probe above
        File(PluginPaths.getPluginPath(app, "p2p_plugin_002", "apk")!!).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(0)) }
        ClassNameMap.classNames["p2p_plugin_002"] = ProbeBridge::class.java.name
        // The plugin is built with the same id, signature, type and flags as in step 1, but under
        // the name just mapped to ProbeBridge.
        val plugin = RheaPlugin("0123456789abcdef", "signature-md5", "p2p_plugin_002", "apk", false, null)
        val registered = AtomicReference<ByteArray?>()
        plugin.init(app, 5000, DataCallback { registered.set(it ?: ByteArray(0)) })
        // The rewrite starts only after the register reply has arrived.
        awaitReply(registered)
        val rewritten = AtomicReference<ByteArray?>()
        // urlRewrite returns its answer directly, so it runs on its own thread while this thread
        // keeps idling the main looper in awaitReply. The answer is turned into bytes only to
        // reuse awaitReply, and String turns it back into text.
        val rewriter = Thread { rewritten.set(plugin.urlRewrite("p2p_plugin_002", "https://cdn.vendor.example/a.apk")!!.toByteArray()) }
        rewriter.start()
        val url = String(awaitReply(rewritten))
        println("rewritten url: $url")
        assertEquals("https://p2p.localhost/a.apk", url)
    }
}
