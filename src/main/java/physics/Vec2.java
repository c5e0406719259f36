/*
 * Mutable float vector whose arithmetic methods change this instance and return it for chaining;
 * for example (1,2).add((3,4)).multiply(2) gives (4,6), then (8,12), in the same object.
 */
package physics;

/**
 * Mutable 2D vector.
 */
public class Vec2 {

    public float x;
    public float y;

    /**
     * Delegates to the two-argument constructor, so a new vector starts at (0,0).
     */
    public Vec2() {
        this(0,0);
    }

    public final Vec2 add(Vec2 vec) {
        x += vec.x;
        y += vec.y;
        return this;
    }

    public final Vec2 multiply(float factor) {
        x *= factor;
        y *= factor;
        return this;
    }

    public final Vec2 negate() {
        x = -x;
        y = -y;
        return this;
    }

    public final Vec2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    /**
     * Passing this vector itself leaves it unchanged.
     */
    public final Vec2 copyFrom(Vec2 vec) {
        x = vec.x;
        y = vec.y;
        return this;
    }

    /**
     * Returns void, so unlike the other mutators it cannot be chained.
     */
    public final void setZero() {
        x = 0.0f;
        y = 0.0f;
    }

    public final Vec2 subtract(Vec2 vec) {
        x -= vec.x;
        y -= vec.y;
        return this;
    }

    @Override
    public final String toString() {
        return "(" + x + "," + y + ")";
    }

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
