/*
 * Two-by-two float matrix stored as two column vectors, with vector multiplication and in-place
 * inversion.
 */
package physics;

public class Matrix2x2 {

    public final Vec2 column1;
    public final Vec2 column2;

    public Matrix2x2() {
        column1 = new Vec2();
        column2 = new Vec2();
    }

    public static final void multiplyInto(Matrix2x2 mat, Vec2 vec, Vec2 out) {
        // vec.x and vec.y are read once up front, so vec and out may be the same vector
        float vecX = vec.x, vecY = vec.y;
        out.x = mat.column1.x*vecX + mat.column2.x*vecY;
        out.y = mat.column1.y*vecX + mat.column2.y*vecY;
    }

    public final Matrix2x2 invert() {
        float a = column1.x;
        float b = column2.x;
        float c = column1.y;
        float d = column2.y;
        Matrix2x2 mat = this;
        // Inverts in place and returns this. Example: columns (2,0),(0,4) give det 8, scale 0.125,
        // and columns (0.5,0),(0,0.25). When det is 0 it stays 0, so every entry becomes zero.
        float det = a * d - b * c;
        if (det != 0.0f) {
            det = 1.0f / det;
        }
        mat.column1.x =  det * d;   mat.column2.x = -det * b;
        mat.column1.y = -det * c;   mat.column2.y =  det * a;
        return mat;
    }
}
