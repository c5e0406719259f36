/*
 * Holds the guide screen's header, scan area, bottom bar, loading view and toolbar, filled once by
 * the subclass constructor. headerAppInfo and safeScanContent are second names for the same two
 * objects as headerAppInfoView and scanContent, so code using either name reaches the same view.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.base.view.LoadingView;
import com.oplus.appdetail.modelv2.guide.view.GuideBottomView;
import com.oplus.appdetail.modelv2.guide.view.HeaderAppInfoView;
import com.oplus.appdetail.modelv2.guide.view.ScanContentFrameLayout;

public abstract class GuideActivityBindingBase extends ViewDataBinding {

    @NonNull
    public final ScanContentFrameLayout scanContent;
    @NonNull
    public final COUIToolbar toolbar;
    @NonNull
    public final GuideBottomView bottomView;
    @NonNull
    public final HeaderAppInfoView headerAppInfoView;
    @NonNull
    public final LoadingView loadingView;
    /** The minors guide (BasicMinorsFragment) names the header and scan views so. */
    @NonNull
    public final HeaderAppInfoView headerAppInfo;
    @NonNull
    public final ScanContentFrameLayout safeScanContent;

    protected GuideActivityBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            GuideBottomView bottomView,
            HeaderAppInfoView headerAppInfoView,
            LoadingView loadingView,
            ScanContentFrameLayout scanContent,
            COUIToolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomView = bottomView;
        this.headerAppInfoView = headerAppInfoView;
        this.loadingView = loadingView;
        this.scanContent = scanContent;
        this.toolbar = toolbar;
        // Both aliases are taken from the constructor arguments rather than from the fields, so
        // they match the primary fields whatever order these assignments are in.
        this.headerAppInfo = headerAppInfoView;
        this.safeScanContent = scanContent;
    }
}
