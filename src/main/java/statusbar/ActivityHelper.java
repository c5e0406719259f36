/*
 * Styles the status bar of activities on top of StatusBarHelper's window flags. onPostCreated
 * checks whether the activity implements StatusBarConfig.Provider; if its config is not null,
 * apply sets the bar colour, the fits-system-windows flag of the content root and the icon colour.
 * setup and applyFeatureStyle are ready-made styles for other callers. Every style path ends by
 * picking dark or light bar icons from the current night-mode setting.
 */
package statusbar;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Applies the status bar style of activities: the {@link StatusBarConfig} an activity provides
 * (right after it is created), and the text colour over the bar.
 */
public class ActivityHelper {

    /** Called for every activity after onCreate: applies its {@link StatusBarConfig} if it has one. */
    public static void onPostCreated(Activity activity) {
        if (activity instanceof StatusBarConfig.Provider) {
            // An activity that returns null keeps whatever style its window already has.
            StatusBarConfig config = ((StatusBarConfig.Provider) activity).getStatusBarConfig();
            if (config != null) {
                apply(activity, config);
            }
        }
    }

    /** The default style: bar in the window colour, text dark in day mode and white at night. */
    public static void setup(Activity activity) {
        // A missing activity or window makes the call do nothing.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        StatusBarHelper.setLightStatusBar(activity, !isNightMode(activity));
    }

    public static void applyStyle(Activity activity) {
        setup(activity);
    }

    /** The style with content under a transparent bar. */
    public static void applyFeatureStyle(Activity activity) {
        // Both helpers read and modify the decor view's existing visibility flags, so the layout
        // flags and the light-bar flag end up side by side.
        StatusBarHelper.setTranslucent(activity);
        StatusBarHelper.setLightStatusBar(activity, !isNightMode(activity));
    }

    public static void setStatusBarTextWhite(Activity activity) {
        StatusBarHelper.setLightStatusBar(activity, false);
    }

    public static void setStatusBarTextBlack(Activity activity) {
        StatusBarHelper.setLightStatusBar(activity, true);
    }

    private static void apply(Activity activity, StatusBarConfig config) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // With the background turned off, the configured colour is ignored and the bar is
        // transparent over whatever is laid out under it.
        window.setStatusBarColor(config.isShowStatusBarBackground() ? config.getStatusBarColor() : Color.TRANSPARENT);
        // android.R.id.content holds the layout given to setContentView as its first child; if no
        // layout has been set yet, the fits flag is skipped.
        View content = window.findViewById(android.R.id.content);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            View root = ((ViewGroup) content).getChildAt(0);
            root.setFitsSystemWindows(config.isFitsSystemWindows());
        }
        // The icon colour follows night mode, not the bar colour chosen above.
        StatusBarHelper.setLightStatusBar(activity, !isNightMode(activity));
    }

    private static boolean isNightMode(Activity activity) {
        // Masking uiMode keeps only the night bits; NIGHT_NO and NIGHT_UNDEFINED both count as day
        // and give dark icons.
        int mode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
