/*
 * Declares the data-binding type for the web view screen, exposing its app bar, load failure view,
 * progress bar, toolbar and WebView as final fields that the subclass fills through the
 * constructor.
 */
package app.webview.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.appdetail.base.view.WebLoadFailView;

/**
 * 采用dataBinding的方法进行画面的处理
 */
public abstract class WebViewActivityBinding extends ViewDataBinding {
    // 采用app bar
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final WebLoadFailView loadFailView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final COUIToolbar toolbar;

    @NonNull
    public final WebView webView;

    /**
     * The three leading arguments go straight to ViewDataBinding; the five views are stored once
     * and never reassigned.
     */
    protected WebViewActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                     AppBarLayout appBarLayout, WebLoadFailView loadFailView,
                                     ProgressBar progressBar, COUIToolbar toolbar, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.loadFailView = loadFailView;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
        this.webView = webView;
    }
}
