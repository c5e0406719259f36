/*
 * Holds a static enabled flag that stays true until setEnabled changes it.
 */
package app.ipc;

public class RheaSwitch {

    private static boolean enabled = true;

    public static final void setEnabled(boolean e) {
        enabled = e;
    }

}
