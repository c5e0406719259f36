/*
 * Holds a font's family, name, style and ascent, fixed at construction, plus a typeface that stays
 * null until setTypeface assigns one.
 */
package animation;

import android.graphics.Typeface;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Font {
  private final String family;
  private final String name;
  private final String style;
  private final float ascent;

  @Nullable
  private Typeface typeface;

  public Font(String family, String name, String style, float ascent) {
    this.family = family;
    this.name = name;
    this.style = style;
    this.ascent = ascent;
  }

  public String getFamily() {
    return family;
  }

  public String getName() {
    return name;
  }

  public String getStyle() {
    return style;
  }

  /**
   * Callers must handle null, since nothing in this class loads the typeface.
   */
  @Nullable
  public Typeface getTypeface() {
    return typeface;
  }

  public void setTypeface(@Nullable Typeface typeface) {
    this.typeface = typeface;
  }
}
