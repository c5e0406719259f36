// Stand-in for the maker's OAPS SDK link launcher: starts the activity that handles an oaps:/
// deep link (the market), in a new task.
package launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlLauncher {

    public static boolean launch(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
