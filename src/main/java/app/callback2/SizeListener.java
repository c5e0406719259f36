/*
 * Callback receiving a new width and height pair as ints.
 */
package app.callback2;

public interface SizeListener
{
    void onSizeChanged(int roundedImageWidth, int roundedImageHeight);
}
