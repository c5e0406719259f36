/*
 * Starts the permission page with three string-array extras (one sensitive permission, one normal,
 * two local) and reads back the text of every row its recycler view lays out. Robolectric does not
 * draw the window, so the test measures and lays out the list itself; without that the recycler
 * would have no children to read. It expects seven rows with the group headers at positions 0, 2
 * and 4: header, CAMERA, header, INTERNET, header, CAMERA, INTERNET.
 */
package com.oplus.appdetail.model.permission.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.appdetail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three permission groups passed by the guide (SensitivePermClickPresenter) are listed. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void showsTheThreeGroups() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class);
        intent.putExtra("sensitive_permission_data", new String[]{"android.permission.CAMERA"});
        intent.putExtra("normal_permission_data", new String[]{"android.permission.INTERNET"});
        intent.putExtra("local_permission_data", new String[]{"android.permission.CAMERA", "android.permission.INTERNET"});
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The AT_MOST height of 4000 leaves room for all seven rows, since a recycler binds only
        // the children that fit and a shorter list would yield fewer than 7.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Headers and permission rows alike must hold a permission_text view, or findViewById
            // returns null and the cast text read throws.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.permission_text)).getText().toString());
        }
        System.out.println("permission rows: " + rows);
        assertEquals(7, rows.size());
        assertEquals(Arrays.asList(activity.getString(R.string.permission_group_sensitive),
                activity.getString(R.string.permission_group_normal),
                activity.getString(R.string.permission_group_local)),
                Arrays.asList(rows.get(0), rows.get(2), rows.get(4)));
    }
}
