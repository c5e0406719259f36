/*
 * Screen, density, grid and theme helpers for the app detail UI. Most methods read the given
 * Context's Resources and DisplayMetrics plus DeviceUtil's screen size. Grid sizing runs through
 * getGridSpanCount, which buckets the screen width in dp into 4, 8 or 12 columns. getColumnType,
 * getGridWidth, getButtonSpace and the two grid-offset methods build on that count. adaptScreen
 * keeps its first-seen densities in static fields, so those values are shared across all
 * activities for the life of the process.
 */
package app.detail.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.uiutil.AnimLevel;
import com.garberex.responsiveui.config.UIConfig;
import com.nearme.common.util.AppUtil;
import com.nearme.common.util.DeviceUtil;
import com.oplus.appdetail.R;

import app.common.util.AppLog;
import feature.FeatureToggle;
import scroll.ViewScrollHelper;
import theme.ThemeAttrResolver;
import app.dialog.AlertDialogBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Objects;

public class UiUtil {
    /**
     * Filled on the first positive result of getScreenHeight and then reused; it is never reset.
     */
    private static int cachedScreenHeight = 0;
    /**
     * Font-scaled density captured by adaptScreen. It is refreshed through setCachedScaledDensity
     * whenever the application's configuration reports a font scale.
     */
    private static float cachedScaledDensity = 0f;
    /**
     * Zero means adaptScreen has not run yet. The first run stores the application's original
     * density here, so later runs scale from the unmodified value.
     */
    private static float cachedDensity = 0f;
    public static final AnimLevel defaultAnimLevel = AnimLevel.MID_END;

    public static Boolean isChineseLocale() {
        boolean isCNLocale = false;
        // Reads the system-wide locale list, not the app's own Configuration, so an app-level
        // locale override does not change the result.
        Locale sLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        if (null != sLocale) {
            isCNLocale = "zh".equals(sLocale.getLanguage()) && "CN".equals(sLocale.getCountry());
        }
        return isCNLocale;
    }

    /**
     * Returns true unless the secure setting hide_navigationbar_enable reads 2 or 3. An absent
     * setting defaults to 0, which gives true; a null context gives false.
     */
    public static boolean isNavigationBarHidden(Context context) {
        if (context == null) {
            return false;
        }
        boolean status = false;
        if (Settings.Secure.getInt(context.getContentResolver(), "hide_navigationbar_enable", 0) != 2
                && Settings.Secure.getInt(context.getContentResolver(), "hide_navigationbar_enable", 0) != 3) {
            status = true;
        }
        return status;
    }

    /**
     * Scales the button's text from the same pixel dimen for every status value it receives.
     */
    private static void updateButtonTextSize(COUIButton button, UIConfig.Status status) {
        if (Objects.equals(status, UIConfig.Status.UNFOLD)) {
            button.setTextSize(0, button.getContext().getResources().getDimension(R.dimen.download_btn_text_size_real));
        } else {
            button.setTextSize(0, button.getContext().getResources().getDimension(R.dimen.download_btn_text_size_real));
        }
    }

    public static void applyAnimLevel(@NonNull AlertDialogBuilder builder) {
        builder.setAnimLevel(true, defaultAnimLevel);
    }

    /**
     * Rounds half up for non-negative input: 300 px at density 2.75 gives 109.09 + 0.5, which
     * truncates to 109.
     */
    public static int px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static float px2dpRounded(Context context, float pxValue) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The float quotient is wrapped exactly and then cut toward zero to two decimals: 100 px
        // at density 3 gives 33.333…, returned as 33.33.
        BigDecimal b = new BigDecimal(pxValue / dm.density);
        return b.setScale(2, RoundingMode.DOWN).floatValue();
    }

    public static void disableOverScroll(@NonNull View scrollableView) {
        ViewScrollHelper.setScrollMode(scrollableView, 1);
    }

    public static void applyNavigationBarColor(Activity activity, int color) {
        if (FeatureToggle.isEnabled()) {
            setNavigationBarColor2(activity, color);
        }
    }

    /**
     * Adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS first is required for the window to paint the
     * navigation bar colour it is given. A null activity or window makes this a no-op.
     */
    public static void setNavigationBarColor2(Activity activity, int color) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setNavigationBarColor(color);
    }

    /**
     * Package-private writer used by adaptScreen's configuration callback; it returns the value
     * just stored.
     */
    static float setCachedScaledDensity(float cachedScaledDensity) {
        return UiUtil.cachedScaledDensity = cachedScaledDensity;
    }

    /**
     * On large screens that are foldable, the size is applied each time the observed
     * UIConfig.Status emits. That path casts the button's context to ComponentActivity, so any
     * other context type throws ClassCastException. On large screens that are not foldable, the
     * size is left unchanged.
     */
    public static void adaptButtonTextSize(COUIButton button) {
        if (button == null) return;
        if (BrandUtils.isLargeScreen()) {
            if (BrandUtils.isFoldable()) {
                com.garberex.responsiveui.config.a_2.f(button.getContext()).k()
                        .observe((ComponentActivity) button.getContext(), status -> updateButtonTextSize(button, status));
            }
        } else {
            button.setTextSize(0, button.getContext().getResources().getDimension(R.dimen.download_btn_text_size_real));
        }
    }

    /**
     * Overrides the activity's DisplayMetrics so that the screen is exactly widthDp wide. With
     * 1080 px and widthDp 360, density becomes 3.0 and densityDpi becomes 480. The application's
     * metrics are read but never modified, which is why they remain the source for the cached
     * originals.
     */
    public static void adaptScreen(@NonNull Activity activity, @NonNull Application application, float widthDp) {
        DisplayMetrics displayMetricsUsed = application.getResources().getDisplayMetrics();
        if (cachedDensity == 0f) {
            cachedDensity = displayMetricsUsed.density;
            cachedScaledDensity = displayMetricsUsed.scaledDensity;
            // Registered only on the first call, because cachedDensity is set just above. Later
            // font-scale changes then update the cached ratio without adding more callbacks.
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        UiUtil.setCachedScaledDensity(application.getResources().getDisplayMetrics().scaledDensity);
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }
        float targetDensity = displayMetricsUsed.widthPixels / widthDp;
        // Keeps the user's font scale. With an original scaledDensity of 3.3 and density of 3.0
        // (ratio 1.1), a target density of 3.0 yields a scaled density of 3.3.
        float targetScaledDensity = (targetDensity * (cachedScaledDensity / cachedDensity));
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        displayMetrics.density = targetDensity;
        displayMetrics.scaledDensity = targetScaledDensity;
        displayMetrics.densityDpi = (int) (160 * targetDensity);
    }

    public static void adaptScreenIfSimpleMode(@NonNull Activity activity, @NonNull Application application, float widthDp) {
        // Adapts only when the secure setting equals 1. A missing setting reads as 0 and leaves
        // the metrics untouched.
        int simpleMode = Settings.Secure.getInt(activity.getContentResolver(), "simple_mode_enabled", 0);
        if (simpleMode == 1) {
            adaptScreen(activity, application, widthDp);
        }
    }

    /**
     * A width of -1 means stretch to the full screen width. Side padding is added only when the
     * current width is wider than the screen. Any other width is set as given, and the horizontal
     * padding is cleared. The view must already have LayoutParams.
     */
    public static void setWidthAdaptive(View target, int width) {
        int screenWidth = DeviceUtil.getScreenWidth(target.getContext());
        ViewGroup.LayoutParams targetLayoutParams = target.getLayoutParams();
        if (width != -1) {
            targetLayoutParams.width = width;
            target.setPadding(0, target.getPaddingTop(), 0, target.getPaddingBottom());
        } else {
            if (targetLayoutParams.width > screenWidth) {
                int padding = target.getContext().getResources().getDimensionPixelOffset(R.dimen.download_btn_padding_start_end_real);
                target.setPadding(padding, target.getPaddingTop(), padding, target.getPaddingBottom());
            }
            targetLayoutParams.width = screenWidth;
        }
        target.setLayoutParams(targetLayoutParams);
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int resolveThemeColor(@NonNull Context context, boolean primaryColor) {
        return ThemeAttrResolver.resolve(context, primaryColor ? R.attr.couiColorPrimary : R.attr.couiColorPrimaryNeutral);
    }

    /**
     * Returns -1 on 4-column layouts, meaning no fixed width. Otherwise it returns the preferred
     * button width, capped to fit between the side paddings. Example: screen 1000, grid margin 48,
     * start margin 24, paddingSpace 40 gives padding 64. Since 1000 - 128 = 872 and 872 > 800, a
     * buttonSpace of 800 is returned as is.
     */
    public static int getButtonSpace(Context context, int paddingSpace) {
        int standardPadding = context.getResources().getDimensionPixelOffset(R.dimen.coui_common_grid_margin);
        int startMargin = context.getResources().getDimensionPixelOffset(R.dimen.download_btn_padding_start_end_real);
        int buttonSpace = context.getResources().getDimensionPixelOffset(R.dimen.download_button_space_real);
        int screenWidth = DeviceUtil.getScreenWidth(context);
        AppLog.info("UIUtil","getButtonSpace : standardPadding = " + standardPadding + "; startMargin = " + startMargin +
                "; buttonSpace = " + buttonSpace + "; paddingSpace = " + paddingSpace + "; screenWidth = " + screenWidth);
        int totalGridSize = getGridSpanCount(context);
        if (totalGridSize > 4) {
            int padding = startMargin + paddingSpace;
            if (padding > standardPadding) {
                if (screenWidth - 2 * padding > buttonSpace) {
                    return buttonSpace;
                } else {
                    return Math.min(screenWidth - 2 * Math.max(standardPadding, padding), buttonSpace);
                }
            } else {
                if (screenWidth - 2 * standardPadding > buttonSpace) {
                    return buttonSpace;
                } else {
                    return screenWidth - 2 * standardPadding;
                }
            }
        } else {
            return -1;
        }
    }

    public static int getButtonTextColor(@NonNull Context context, boolean primaryColor) {
        // Passing the context's theme lets a theme-dependent colour resource resolve against the
        // current theme.
        return context.getResources().getColor(primaryColor ? R.color.coui_button_primary_text_color : R.color.uninstall_grayed_button_text, context.getTheme());
    }

    public static int getAppThemeAttr(@AttrRes int attr) {
        return getThemeAttr(AppUtil.getAppContext(),attr);
    }
    /**
     * 解析当前主题attribute对应的值
     *
     * @param attr 主题attribute
     * @return 解析出来的值
     */
    public static int getThemeAttr(@NonNull Context context,@AttrRes int attr) {
        return ThemeAttrResolver.resolve(context,attr);
    }
    /**
     * Returns the same Resources untouched when the font scale is already 1. Otherwise it writes
     * fontScale 1 and an unscaled density into the existing Configuration and DisplayMetrics
     * objects in place. It then returns Resources from a new configuration context. If any step
     * throws, the message is logged and the Resources passed in are returned.
     */
    public static Resources disableFontScale(Context context,Resources resources) {
        try {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            if (config.fontScale == 1 && displayMetrics.scaledDensity == displayMetrics.density * 1) {
                return resources;
            }
            config.fontScale = 1;
            displayMetrics.scaledDensity = displayMetrics.density * 1;
            Context newContext = context.createConfigurationContext(config);
            resources = newContext.getResources();
        } catch (Exception e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                AppLog.warn("FontNoScale",e.getMessage());
            }
        }
        return resources;
    }

    private static int getGridWidth(Context context) {
        int screenWidth = DeviceUtil.getScreenWidth(context);
        int standardPadding = context.getResources().getDimensionPixelOffset(R.dimen.info_detail_grid_gap_real);
        int startMargin = context.getResources().getDimensionPixelOffset(R.dimen.info_detail_margin_real);
        int totalGridSize = getGridSpanCount(context);
        // Splits the width left after both margins and the gaps between columns; integer division
        // drops the remainder. Example: 1200 px, margin 24, gap 16, 8 columns gives (1200 - 48 -
        // 112) / 8 = 130.
        int gridWidth = (screenWidth - startMargin * 2 - (totalGridSize - 1) * standardPadding) / totalGridSize;
        AppLog.info("UIUtil","getGridWidth : gridSpace = " + standardPadding + "; startMargin = " + startMargin +
                "; gridWidth = " + gridWidth + "; screenWidth = " + screenWidth + "; totalGridSize = " + totalGridSize);
        return gridWidth;
    }

    public static int getDialogWidth(){
        return AppUtil.getAppContext().getResources().
                getDimensionPixelSize(R.dimen.coui_dialog_preferred_width);
    }

    public static int getGridContentWidth(Context context) {
        int columnType = getColumnType(getGridSpanCount(context));
        int standardPadding = context.getResources().getDimensionPixelOffset(R.dimen.info_detail_grid_gap_real);
        int bottomOffset = context.getResources().getDimensionPixelOffset(R.dimen.bottom_space_grid_start_real);
        // Spans columnType cells (0, 1 or 2) plus the bottom offset. On a 4-column layout only the
        // offset is left, for example 1 × (16 + 130) + offset on an 8-column layout.
        return columnType * (standardPadding + getGridWidth(context)) + bottomOffset;
    }

    public static int getTitleHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.installing_and_updateing_card_title_top_space_real);
    }

    public static int getToolbarHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.coui_action_bar_title_text_size);
    }

    public static int getBottomGridOffset(Context context) {
        int columnType = getColumnType(getGridSpanCount(context));
        int standardPadding = context.getResources().getDimensionPixelOffset(R.dimen.info_detail_grid_gap_real);
        int bottomOffset = context.getResources().getDimensionPixelOffset(R.dimen.coui_component_corner_radius);
        return columnType * (standardPadding + getGridWidth(context)) + bottomOffset;
    }

    public static int getScreenHeight(Context context) {
        // A non-positive result is not cached, so the next call asks DeviceUtil again.
        if (cachedScreenHeight <= 0) {
            cachedScreenHeight = DeviceUtil.getScreenHeight(context);
        }
        return cachedScreenHeight;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status bar dimen by name. The result is -1 when that resource is
        // absent or reading it throws.
        int resourceId = context.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            try {
                return context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static int getGridSpanCount(Context context) {
        // The pixel width is converted to dp first: 500 dp gives 4 columns, 700 dp gives 8 and
        // 1000 dp gives 12.
        int screenWidth = px2dp(context, DeviceUtil.getScreenWidth(context));
        if (screenWidth < 600) {
            return 4;
        } else if (screenWidth < 840) {
            return 8;
        } else if (screenWidth > 840) {
            return 12;
        }
        return 4;
    }

    public static int setColorAlpha(int color, float alpha) {
        // The & binds tighter than |, so the colour's RGB bits are kept and the top byte is
        // replaced. An alpha of 0.5 becomes (int) 127.5, which is 0x7F; alpha is expected within 0
        // to 1.
        return 0x00FFFFFF & color | ((int) (255.0f * alpha)) << 24;

    }

    public static int proportionalValue(int calibrationValue, int calibrationBase, int value) {
        // Scales value by calibrationBase / calibrationValue in double arithmetic and truncates
        // toward zero: (360, 400, 90) gives 100.
        return (int) (value * calibrationBase * 1.0 / calibrationValue);
    }

    public static float getBaseFontSize() {
        return 16;
    }

    /**
     * Maps the 4, 8 and 12 column counts from getGridSpanCount to multipliers 0, 1 and 2; any
     * other count gives 0.
     */
    public static int getColumnType(int gridSize) {
        switch (gridSize) {
            case 4:
                return 0;
            case 8:
                return 1;
            case 12:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * True when the UI language is simplified Chinese (zh with the Hans script, or zh-CN / zh-SG).
     */
    public static boolean isSimpleZh() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return false;
        }
        String script = locale.getScript();
        // An explicit script decides alone, so zh-Hant-CN returns false even though its country is
        // CN.
        if (!TextUtils.isEmpty(script)) {
            return "Hans".equals(script);
        }
        String country = locale.getCountry();
        return "CN".equals(country) || "SG".equals(country);
    }
}
