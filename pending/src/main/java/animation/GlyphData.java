/*
 * Immutable record of one glyph's shapes, character, size, width, font family and style, whose
 * hash depends only on the character, family and style.
 */
package animation;

import androidx.annotation.RestrictTo;

import java.util.List;

import shape.ShapeGroup;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class GlyphData {
    private final char character;
    private final double size;
    private final double width;
    private final String style;
    private final String fontFamily;
    private final List<ShapeGroup> shapes;

    public GlyphData(List<ShapeGroup> shapes, char character, double size, double width, String family,
                     String style) {
        this.shapes = shapes;
        this.character = character;
        this.size = size;
        this.width = width;
        this.fontFamily = family;
        this.style = style;
    }

    /**
     * Folds the three values with multiplier 31, so a caller can compute the same key an
     * instance's hashCode gives without building one; for 'A' it starts at 65, becomes 65*31 plus
     * the family hash, then that times 31 plus the style hash. Family and style must be non-null.
     */
    public static int hashOf(char character, String family, String style) {
        int hashCode = character;
        hashCode = (31 * hashCode) + family.hashCode();
        hashCode = (31 * hashCode) + style.hashCode();
        return hashCode;
    }

    public List<ShapeGroup> getShapes() {
        return shapes;
    }

    public double getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        return hashOf(character, fontFamily, style);
    }
}
