/*
 * Immutable holder of an optional Bitmap icon and optional array of names.
 */
package app.installer

import android.graphics.Bitmap

class IconData(val icon: Bitmap?, val names: Array<String>?)
