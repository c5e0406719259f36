/*
 * Gives an implementing type a name string, which block keys are built from.
 */
package tellaren;

/**
 * naming
 */
public interface Named {
    String name();
}
