/*
 * Finds a WebView in a view tree and then acts out a page load for it. The URL comes from what the
 * WebView recorded as last loaded. It is fetched with HttpURLConnection and its title is pulled
 * from the HTML, and each named resource URL is probed for its status code. The app's clients then
 * hear, in this order, onPageStarted, onReceivedError for the page and for each failing resource,
 * onProgressChanged at 100, onReceivedTitle and onPageFinished. A null WebViewClient or
 * WebChromeClient just skips its calls.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the device's web engine for a WebView under Robolectric (which loads nothing): the URL the
 * app loaded is fetched over the network (the maker's hosts resolve to the stand-in server), and
 * the app's WebViewClient/WebChromeClient get the calls a real engine makes: onPageStarted,
 * onProgressChanged, onReceivedTitle, onReceivedError when the page cannot be had, onPageFinished.
 */
public final class WebHost {
    private WebHost() {
    }

    /** the result of the last load: HTTP code (or -1) and the page's title */
    public static final class Page {
        public final String url;
        public final int code;
        public final String title;

        Page(String url, int code, String title) {
            this.url = url;
            this.code = code;
            this.title = title;
        }

        @Override
        public String toString() {
            return url + " HTTP " + code + (title == null ? "" : " title=" + title);
        }
    }

    /** finds the first WebView under the view */
    public static WebView find(View view) {
        // Depth-first in child order, so the view itself wins, then the first match in the
        // earliest child subtree.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** loads the URL the WebView was last asked to load, and the page's resources that are named */
    public static Page load(WebView webView, String... resources) {
        String url = shadowOf(webView).getLastLoadedUrl();
        // Nothing was loaded into the WebView, so no callbacks are made and the caller gets null
        // instead of a Page.
        if (url == null) {
            return null;
        }
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        android.webkit.WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        if (client != null) {
            client.onPageStarted(webView, url, null);
        }
        int code;
        String title = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Three-second limits keep an unreachable host from stalling the test; any failure
            // then lands in the catch as code -1.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            code = conn.getResponseCode();
            // Only a 200 body is read. Every other status, 3xx included, skips the body and is
            // reported below as an error.
            if (code == 200) {
                String html = read(conn.getInputStream());
                // Lazy match with DOTALL takes the first title even across line breaks; only a
                // lowercase tag matches, and the text is kept raw.
                Matcher m = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(html);
                title = m.find() ? m.group(1) : null;
            }
            conn.disconnect();
        } catch (Exception e) {
            code = -1;
        }
        if (code != 200 && client != null) {
            // The page's own failure is reported with isForMainFrame true; resource failures below
            // use false.
            client.onReceivedError(webView, request(url, true), error(code));
        }
        for (String resource : resources) {
            // Resources get no timeouts and no body read; only their status codes matter, with -1
            // for any exception.
            int resourceCode = fetch(resource);
            if (resourceCode != 200 && client != null) {
                client.onReceivedError(webView, request(resource, false), error(resourceCode));
            }
        }
        if (chrome != null) {
            // Progress is reported once at 100 even when the page failed, matching the fact that
            // onPageFinished still follows.
            chrome.onProgressChanged(webView, 100);
            if (title != null) {
                chrome.onReceivedTitle(webView, title);
            }
        }
        if (client != null) {
            client.onPageFinished(webView, url);
        }
        Page page = new Page(url, code, title);
        System.out.println("== web page: " + page);
        return page;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int fetch(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            int code = conn.getResponseCode();
            conn.disconnect();
            return code;
        } catch (Exception e) {
            return -1;
        }
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal GET request with no headers, no redirect and no user gesture, enough for the
        // client to read the URL and frame.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error(int code) {
        return new WebResourceError() {
            // A negative code from a failed connection becomes -2 with a connection-refused
            // description; HTTP statuses pass through, e.g. 404 gives code 404 and "HTTP 404".
            @Override public int getErrorCode() { return code < 0 ? -2 : code; }
            @Override public CharSequence getDescription() { return code < 0 ? "net::ERR_CONNECTION_REFUSED" : "HTTP " + code; }
        };
    }
}
