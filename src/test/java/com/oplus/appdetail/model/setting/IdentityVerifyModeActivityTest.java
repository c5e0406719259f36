/*
 * Checks the verify-mode settings page against the list of mode ids kept by IdentityVerifyUtil.
 * Each test saves an order, builds the activity and compares the titles laid out in the usable
 * recycler with the labels from getVerifyModeLabel. The first test moves an adapter item, ends the
 * activity and expects both the stored list and a freshly built page to show the new order. The
 * second takes away the secure keyguard and expects the lock pattern to leave the usable list and
 * the stored list once the page pauses.
 */
package com.oplus.appdetail.model.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.appdetail.R;
import com.oplus.appdetail.model.guide.repository.identity.IdentityVerifyUtil;

import identity.verify.VerifyModeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The verify modes are listed in their stored order, a drag reorders them, and the new
 * order is saved when the screen pauses (so it is shown again on reopening).
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityVerifyModeActivityTest {

    /**
     * Runs before each test: with biometrics unavailable and both keyguard flags secure, the lock
     * pattern starts as a set-up mode unless a test clears the flags again.
     */
    @Before
    public void secureLockScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // biometrics cannot be used on this device
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(
                context.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
    }

    /**
     * Measures and lays out the usable list at 720 by up to 1280 so its rows are bound, then reads
     * the title of each row in display order.
     */
    private static List<String> shownUsable(IdentityVerifyModeActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_verify_mode_usable);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1280);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.verify_mode_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Twenty rounds of idling, each followed by a 10 ms sleep, give about 200 ms. That time lets
     * work from other threads post to the main looper; a single idle runs only what is already
     * queued.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void storedOrderShownDragReordersAndIsSaved() throws Exception {
        // The order is stored as ids, and the labels are read through getVerifyModeLabel, so the
        // expected titles follow whatever the label strings are.
        IdentityVerifyUtil.saveVerifyModes(Arrays.asList("verify_mode_picture", "verify_mode_lock_pattern"));
        String picture = IdentityVerifyUtil.getVerifyModeLabel("verify_mode_picture");
        String lock = IdentityVerifyUtil.getVerifyModeLabel("verify_mode_lock_pattern");

        ActivityController<IdentityVerifyModeActivity> controller =
                Robolectric.buildActivity(IdentityVerifyModeActivity.class).setup();
        idle();
        assertEquals(Arrays.asList(picture, lock), shownUsable(controller.get()));

        // drag the first row below the second (what ItemDragCallback.onMove does)
        RecyclerView list = controller.get().findViewById(R.id.recycler_verify_mode_usable);
        ((VerifyModeAdapter) list.getAdapter()).moveItem(0, 1);
        // Pause is where the order is saved. Stop and destroy end this instance, so the page built
        // below has to read the order back from storage.
        controller.pause().stop().destroy();

        // moveItem(0, 1) on [picture, lock pattern] gives [lock pattern, picture], which must now
        // be the stored order.
        assertEquals(Arrays.asList("verify_mode_lock_pattern", "verify_mode_picture"),
                IdentityVerifyUtil.getStoredVerifyModes());
        ActivityController<IdentityVerifyModeActivity> reopened =
                Robolectric.buildActivity(IdentityVerifyModeActivity.class).setup();
        idle();
        assertEquals(Arrays.asList(lock, picture), shownUsable(reopened.get()));
    }

    @Test
    public void modeThatIsNotSetUpLeavesTheUsableList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing both keyguard flags after setUp set them leaves the lock pattern not set up,
        // for this test only.
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(false);
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(false);
        IdentityVerifyUtil.saveVerifyModes(Arrays.asList("verify_mode_lock_pattern", "verify_mode_picture"));

        ActivityController<IdentityVerifyModeActivity> controller =
                Robolectric.buildActivity(IdentityVerifyModeActivity.class).setup();
        idle();

        // The stored order is [lock pattern, picture] and no lock is set, so only the picture
        // label is left in the usable list.
        assertEquals(Arrays.asList(IdentityVerifyUtil.getVerifyModeLabel("verify_mode_picture")), shownUsable(controller.get()));
        RecyclerView unusable = controller.get().findViewById(R.id.recycler_verify_mode_unusable);
        // the screen lock is listed as not set up; the picture puzzle never is
        assertEquals(1, unusable.getAdapter().getItemCount());
        // Pausing alone is enough to write back the list without the mode that is not set up.
        controller.pause();
        assertEquals(Arrays.asList("verify_mode_picture"), IdentityVerifyUtil.getStoredVerifyModes());
    }
}
