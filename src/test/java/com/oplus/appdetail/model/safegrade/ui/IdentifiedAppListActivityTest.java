/*
 * Checks two steps of the authorised-app flow: clicking the guide entry on the base identity page
 * starts the list activity, and the list activity fetches its apps over HTTP and fills its
 * recycler view. StubServer is started before each test and stopped after it, so every test sees a
 * fresh server and request log. The list test has to poll, because the adapter is attached only
 * after the request returns off the main thread and the posted work is run by idling the main
 * looper.
 */
package com.oplus.appdetail.model.safegrade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.appdetail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The entry page opens the list of authorised apps, which comes from GET
 * /security/auth/list on the stand-in server (apps listed for the caller's Android level).
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifiedAppListActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void entryOpensTheList() {
        IdentityBaseActivity base = Robolectric.buildActivity(IdentityBaseActivity.class).setup().get();
        base.findViewById(R.id.guide_identity_list).performClick();
        // getNextStartedActivity returns null when the click started nothing, so a missing start
        // shows up as a NullPointerException on the next line.
        Intent started = shadowOf(base).getNextStartedActivity();
        assertEquals(IdentifiedAppListActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void listsTheServersApps() throws Exception {
        IdentifiedAppListActivity activity = Robolectric.buildActivity(IdentifiedAppListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.authapp_recyclerview);
        // Waits at most 10 seconds and stops as soon as an adapter is attached; if none ever is,
        // the request assertion or getItemCount below fails.
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(StubServer.get().getRequests().contains("GET /security/auth/list"));
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // API 35 under Robolectric: the three apps up to level 26, not the one that needs 99
        assertEquals(3, adapter.getItemCount());
        // Laying the list out at 1080 by 1920 makes the recycler create and bind its rows, so
        // getChildAt(0) is the first item from the server.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView first = list.getChildAt(0).findViewById(R.id.auth_app_name);
        System.out.println("authorised apps shown: " + adapter.getItemCount() + ", first: " + first.getText());
        assertEquals("Example Bank", first.getText().toString());
        // status 0 after a non-empty list hides the loading view
        assertEquals(View.GONE, activity.findViewById(R.id.load_data_view).getVisibility());
    }
}
