/*
 * Runs the in-app web page activity against a local test server. A fixed URL is loaded as the one
 * allowed host, another URL as a host without the bridge, and callers are set by package name.
 * open builds the deep-link intent, sets the calling package, starts the activity and idles the
 * main looper. WebHost.load then fetches the page and reports to the WebView's client, so each
 * test can check what the activity did with the result. Each test gets a fresh server from the
 * @Before and @After pair, and one test stops it early to force a load failure.
 */
package com.oplus.appdetail.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.oplus.appdetail.R;

import app.caller.AppDetailInterceptor;
import host.WebHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The in-app web page. Only the markets (and this app) may open it; the page comes from the
 * stand-in server (WebHost plays the web engine); the JS bridge is attached only for the allowed
 * hosts; when the page cannot be had the failure view shows, and its retry reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void startServer() throws Exception {
        // Started before each test because the failure test stops the server, and every other test
        // needs it running again.
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static ActivityController<WebViewActivity> open(String url, String caller) {
        // The target URL is encoded, so its own "?", "&" and "/" stay inside the single "url"
        // parameter, and "t=1" is added as a second parameter of the deep link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appdetail://web?url=" + Uri.encode(url) + "&t=1"));
        intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent);
        if (caller != null) {
            // The calling package has to be set before setup, because the activity checks it while
            // being created; a null caller leaves it unset, which the caller test counts as
            // refused.
            shadowOf(controller.get()).setCallingPackage(caller);
        }
        controller.setup();
        // Runs work that creation posted to the main looper, so checks right after open see the
        // settled activity.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void pageFromServerWithBridgeForAllowedHost() {
        WebViewActivity activity = open("https://release-media.example/web/help.html", "com.heytap.market").get();
        WebView webView = activity.findViewById(R.id.web_view);

        WebHost.Page page = WebHost.load(webView);
        // Lets the client callbacks that load posted run before the view state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(200, page.code);
        assertEquals("Installer help", page.title);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The bridge is looked up under the name "android"; it is present only when the page's
        // host passed the allowed-host check.
        assertNotNull(shadowOf(webView).getJavascriptInterface("android"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // JavaScript is on for the bridge while file access stays off, and both are checked for
        // the allowed host.
        assertFalse(webView.getSettings().getAllowFileAccess());
    }

    @Test
    public void noBridgeForOtherHosts() {
        WebViewActivity activity = open("https://policy.example/static/199/_199.html", "com.heytap.market").get();
        WebView webView = activity.findViewById(R.id.web_view);
        // The page loads fine (200), so the missing bridge comes from the host rule and not from a
        // failed load.
        assertEquals(200, WebHost.load(webView).code);
        assertNull(shadowOf(webView).getJavascriptInterface("android"));
    }

    @Test
    public void allowedHostRule() {
        // the app always runs against production (EnvConfig.isProduction), so the release list applies
        assertTrue(AppDetailInterceptor.isAllowedHost("release-media.example"));
        assertFalse(AppDetailInterceptor.isAllowedHost("staging-bucket.example"));
        assertFalse(AppDetailInterceptor.isAllowedHost("policy.example"));
        // A host that only starts with an allowed name is refused, so the rule matches the whole
        // host and not a prefix.
        assertFalse(AppDetailInterceptor.isAllowedHost("release-media.example.evil.example"));
        // A null host returns false instead of throwing.
        assertFalse(AppDetailInterceptor.isAllowedHost(null));
    }

    @Test
    public void callerCheck() {
        // isFinishing right after setup means the activity finished itself on its caller check; an
        // unknown package and no caller at all are both refused, while the second market package
        // is let in.
        assertTrue(open("https://policy.example/static/199/_199.html", "com.example.other").get().isFinishing());
        assertTrue(open("https://policy.example/static/199/_199.html", null).get().isFinishing());
        assertFalse(open("https://policy.example/static/199/_199.html", "com.oppo.market").get().isFinishing());
    }

    @Test
    public void failureViewWhenServerDownAndRetryReloads() {
        // The server is stopped before the page opens, so the very first fetch fails.
        StubServer.stop();
        WebViewActivity activity = open("https://policy.example/static/199/_199.html", "com.heytap.market").get();
        WebView webView = activity.findViewById(R.id.web_view);

        // A code of -1 is how WebHost reports a fetch that got no answer at all.
        assertEquals(-1, WebHost.load(webView).code);
        shadowOf(Looper.getMainLooper()).idle();

        View failView = activity.findViewById(R.id.load_fail_view);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, failView.getVisibility());
        // The retry button does not build a new activity; it reloads the same WebView exactly
        // once.
        activity.findViewById(R.id.web_retry_button).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void aMissingImageLeavesThePageShown() {
        WebViewActivity activity = open("https://policy.example/static/199/_199.html", "com.heytap.market").get();
        WebView webView = activity.findViewById(R.id.web_view);

        // Only a sub-resource of the page fails here while the page itself returns 200, so the
        // activity must not switch to its failure view.
        assertEquals(200, WebHost.load(webView, "https://policy.example/static/199/missing.png").code);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.load_fail_view).getVisibility());
    }
}
