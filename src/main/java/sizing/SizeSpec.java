/*
 * Contract for a size value plus a check whether a given width and height fit.
 */
package sizing;

public interface SizeSpec {
    int getSize();

    boolean fits(int width, int height);
}
