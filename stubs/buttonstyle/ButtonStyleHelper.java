// Stand-in for the maker's UI library button styling helper: gives a button the standard
// (non-capitalised, fixed-size) look over plain Android attributes.
package buttonstyle;

import android.widget.Button;

public class ButtonStyleHelper {
    public static void apply(Button button) {
        if (button == null) {
            return;
        }
        button.setAllCaps(false);
        button.setSingleLine(true);
    }
}
