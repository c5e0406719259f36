/*
 * Builds the about page, finds its preference fragment in fragment_container and clicks the row
 * keyed by the personal_info_policy string. The click is expected to start WebViewActivity with a
 * serialized WebViewArguments extra whose H5 URL is the policy page. The main looper is idled
 * first so the fragment transaction is committed before the lookup.
 */
package com.oplus.appdetail.model.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.appdetail.R;
import com.oplus.appdetail.webkit.WebViewActivity;
import com.oplus.appdetail.webkit.WebViewArguments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about page lists the privacy policy; clicking it opens the policy in the app's web page. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void policyRowOpensPolicyPage() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // findPreference matches on the key string, so the row's key must equal this resource
        // text; a mismatch returns null and assertNotNull fails.
        Preference policy = fragment.findPreference(activity.getString(R.string.personal_info_policy));
        assertNotNull(policy);

        policy.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The cast throws ClassCastException if something other than WebViewArguments is stored
        // under this key.
        WebViewArguments args = (WebViewArguments) started.getSerializableExtra(WebViewArguments.KEY_WEB_VIEW_ARGUMENTS);
        assertEquals("https://policy.example/static/199/_199.html", args.getH5Url());
    }
}
