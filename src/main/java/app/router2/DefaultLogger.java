/*
 * Shared JumpTargetBase instance whose only state is an enabled flag, false by default.
 */
package app.router2;

public class DefaultLogger implements JumpTargetBase {

    public static final DefaultLogger INSTANCE = new DefaultLogger();

    private boolean enabled = false;
}
