// Stand-in for the maker's UI library resource helper known to the code by its obfuscated name c.a_2:
// b(context, id) loads a drawable as AppCompatResources does.
package c;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class a_2 {
    public static Drawable b(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
