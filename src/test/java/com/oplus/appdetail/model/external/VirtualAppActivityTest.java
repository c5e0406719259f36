/*
 * Launches VirtualAppActivity with two name extras and checks that it finishes itself while a
 * dialog stays on screen whose message contains both names. The main looper is idled after setup
 * so that work posted during creation, such as showing the dialog, has run before the checks.
 */
package com.oplus.appdetail.model.external;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The virtual-app warning is an overlay dialog naming the host app and the virtual app. */
@RunWith(RobolectricTestRunner.class)
public class VirtualAppActivityTest {

    @Test
    public void warningNamesBothApps() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VirtualAppActivity.class)
                .putExtra("host_app", "Parallel Space")
                .putExtra("virtual_app", "Bank App");
        VirtualAppActivity activity = Robolectric.buildActivity(VirtualAppActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The activity is already finishing, yet the dialog below is still showing; its window is
        // an application overlay rather than a window of this activity.
        assertTrue(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getWindow().getAttributes().type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Parallel Space") && message.contains("Bank App"));
    }
}
