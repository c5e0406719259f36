/*
 * Picks the app theme color. An Activity or Application context resolves the cdo_app_theme_color
 * theme attribute, while any other context, null included, falls back to the
 * cdo_appdetail_app_color resource from the application context.
 */
package app.detail.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nearme.common.util.AppUtil;
import com.oplus.appdetail.R;

import theme.ThemeAttrResolver;

public class ThemeColorUtil {
    public static int getThemeColor(Context context) {
        if (context != null && (context instanceof Activity || context instanceof Application)) {
            return ThemeAttrResolver.resolveColor(context, R.attr.cdo_app_theme_color);
        } else {
            return AppUtil.getAppContext().getResources().getColor(R.color.cdo_appdetail_app_color);
        }
    }
}
