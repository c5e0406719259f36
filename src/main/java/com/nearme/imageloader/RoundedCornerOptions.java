/*
 * Holds the rounding settings for an image: one overall radius, four per-corner values, a border
 * width and color, and three on/off flags. Instances are created only through Builder, because the
 * constructor is private, and the builder copies its values in one step. equals and hashCode cover
 * the same ten fields, so two options with identical settings are interchangeable as map or cache
 * keys. Builder sets the radius, the corners and the border color; the other fields keep their
 * defaults.
 */
package com.nearme.imageloader;

public final class RoundedCornerOptions implements Cloneable {
    float radius;
    float borderWidth;
    int borderColor;
    float topLeft;
    float topRight;
    float bottomRight;
    float bottomLeft;
    boolean cornerCoverEnabled = true;
    boolean borderEnabled = false;
    boolean fillEnabled = true;

    /**
     * Object.clone makes a field-by-field copy, and every field is a primitive, so the clone
     * shares no state with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (obj instanceof RoundedCornerOptions) {
            RoundedCornerOptions other = (RoundedCornerOptions)obj;
            // Floats are compared by bit pattern rather than with ==, so NaN matches NaN and 0.0
            // differs from -0.0, which keeps equals consistent with hashCode.
            return Float.floatToIntBits(this.radius) == Float.floatToIntBits(other.radius) && Float.floatToIntBits(this.borderWidth) == Float.floatToIntBits(other.borderWidth) && Float.floatToIntBits(this.topLeft) == Float.floatToIntBits(other.topLeft) && Float.floatToIntBits(this.topRight) == Float.floatToIntBits(other.topRight) && Float.floatToIntBits(this.bottomRight) == Float.floatToIntBits(other.bottomRight) && Float.floatToIntBits(this.bottomLeft) == Float.floatToIntBits(other.bottomLeft) && this.borderColor == other.borderColor && this.cornerCoverEnabled == other.cornerCoverEnabled && this.borderEnabled == other.borderEnabled && this.fillEnabled == other.fillEnabled;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Folds the same fields that equals compares, each multiplied in with 31, so equal options
        // always hash equally; for example, radius 0 gives a starting value of 31 + 0 = 31.
        int hash = 31 + Float.floatToIntBits(this.radius);
        hash = hash * 31 + Float.floatToIntBits(this.borderWidth);
        hash = hash * 31 + Float.floatToIntBits(this.topLeft);
        hash = hash * 31 + Float.floatToIntBits(this.topRight);
        hash = hash * 31 + Float.floatToIntBits(this.bottomRight);
        hash = hash * 31 + Float.floatToIntBits(this.bottomLeft);
        hash = hash * 31 + this.borderColor;
        hash = hash * 31 + (this.cornerCoverEnabled ? 1 : 0);
        hash = hash * 31 + (this.borderEnabled ? 1 : 0);
        hash = hash * 31 + (this.fillEnabled ? 1 : 0);
        return hash;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RCO[");
        // The prefix "r" is used for both radius and bottomRight, so the label can only be read by
        // the position of each value.
        sb.append("r").append(this.radius);
        sb.append("rt").append(this.borderWidth);
        sb.append("s").append(this.borderColor);
        sb.append("l").append(this.topLeft);
        sb.append("t").append(this.topRight);
        sb.append("r").append(this.bottomRight);
        sb.append("b").append(this.bottomLeft);
        sb.append("alMc").append(this.cornerCoverEnabled ? "1" : "0");
        sb.append("alCc").append(this.borderEnabled ? "1" : "0");
        sb.append("eS").append(this.fillEnabled ? "1" : "0");
        sb.append("]");
        return sb.toString();
    }

    /**
     * Copies every builder field, so later changes to the builder do not affect an instance that
     * is already built.
     */
    private RoundedCornerOptions(RoundedCornerOptions.Builder builder) {
        this.radius = builder.radius;
        this.borderWidth = builder.borderWidth;
        this.borderColor = builder.borderColor;
        this.topLeft = builder.topLeft;
        this.topRight = builder.topRight;
        this.bottomRight = builder.bottomRight;
        this.bottomLeft = builder.bottomLeft;
        this.cornerCoverEnabled = builder.cornerCoverEnabled;
        this.borderEnabled = builder.borderEnabled;
        this.fillEnabled = builder.fillEnabled;
    }

    public static class Builder {
        /**
         * These defaults match the field initializers of the outer class, so a bare builder yields
         * the same flags as those initializers.
         */
        private boolean cornerCoverEnabled = true;
        private boolean borderEnabled = false;
        private boolean fillEnabled = true;
        private float radius = 0.0F;
        private float borderWidth = 0.0F;
        private int borderColor = 0;
        /**
         * The per-corner values stay 0 unless setCorners is called.
         */
        private float topLeft;
        private float topRight;
        private float bottomRight;
        private float bottomLeft;

        public Builder(float radius) {
            // A negative radius is replaced by 14, and zero or positive values are kept; for
            // example, Builder(-1) stores 14 and Builder(0) stores 0.
            if (radius < 0.0F) {
                radius = 14.0F;
            }
            this.radius = radius;
        }

        /**
         * Each call returns a new instance, so one builder can produce several equal options.
         */
        public RoundedCornerOptions build() {
            return new RoundedCornerOptions(this);
        }

        /**
         * The arguments go clockwise from the top-left corner.
         */
        public RoundedCornerOptions.Builder setCorners(float topLeft, float topRight, float bottomRight, float bottomLeft) {
            this.topLeft = topLeft;
            this.topRight = topRight;
            this.bottomRight = bottomRight;
            this.bottomLeft = bottomLeft;
            return this;
        }

        public RoundedCornerOptions.Builder setBorderColor(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }
    }
}
