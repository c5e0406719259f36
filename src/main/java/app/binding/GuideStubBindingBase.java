/*
 * Holds the same views as the guide activity binding plus a ViewStubProxy for the stub, filled
 * once by the subclass constructor. headerAppInfo and safeScanContent refer to the very objects
 * passed as headerAppInfoView and scanContent.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.base.view.LoadingView;
import com.oplus.appdetail.modelv2.guide.view.GuideBottomView;
import com.oplus.appdetail.modelv2.guide.view.HeaderAppInfoView;
import com.oplus.appdetail.modelv2.guide.view.ScanContentFrameLayout;

public abstract class GuideStubBindingBase extends ViewDataBinding {

    @NonNull
    public final ScanContentFrameLayout scanContent;
    @NonNull
    public final COUIToolbar toolbar;
    @NonNull
    public final GuideBottomView bottomView;
    /**
     * The inflated view and its binding, if any, are reached through this proxy, not through
     * fields of their own.
     */
    @NonNull
    public final ViewStubProxy stubLayout;
    @NonNull
    public final HeaderAppInfoView headerAppInfoView;
    @NonNull
    public final LoadingView loadingView;
    /** The scanning guide (EnhanceGuardFragment) names the header and scan views so. */
    @NonNull
    public final HeaderAppInfoView headerAppInfo;
    @NonNull
    public final ScanContentFrameLayout safeScanContent;

    protected GuideStubBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            GuideBottomView bottomView,
            HeaderAppInfoView headerAppInfoView,
            LoadingView loadingView,
            ScanContentFrameLayout scanContent,
            COUIToolbar toolbar,
            ViewStubProxy stubLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomView = bottomView;
        this.headerAppInfoView = headerAppInfoView;
        this.loadingView = loadingView;
        this.scanContent = scanContent;
        this.toolbar = toolbar;
        // Unlike the other fields, this holds a wrapper the subclass creates, never the raw
        // ViewStub.
        this.stubLayout = stubLayout;
        this.headerAppInfo = headerAppInfoView;
        this.safeScanContent = scanContent;
    }
}
