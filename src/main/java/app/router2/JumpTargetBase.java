package app.router2;

/**
 * The logger slot of the Router (DefaultLogger by default).
 */
public interface JumpTargetBase {
}
