/*
 * Holds cross-fade settings for showing an image: a duration, a start and end alpha, and three
 * on/off flags. Instances come only from the nested Builder. The loader reads the package-private
 * fields directly when it builds a CrossFadeFactory. Equality and hashing cover every field.
 */
package com.nearme.imageloader;

public class FadeOptions {
    /**
     * Shared fallback for loads that carry no fade settings of their own: 400 ms from alpha 0.3 to
     * 1, fading new and default images but not the mask.
     */
    public static final FadeOptions DEFAULT = new Builder(400, 0.3f, 1).fadeNew(true).fadeDefault(true).fadeMask(false).build();
    int duration;
    float alphaFrom;
    float alphaTo;

    boolean fadeNew = true;
    boolean fadeDefault = true;
    boolean fadeMask = false;

    /**
     * Every field is a primitive, so the shallow copy from Object.clone shares nothing with its
     * source.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        // Floats are compared by bit pattern, so NaN equals NaN while 0.0f and -0.0f differ, which
        // keeps equals in step with hashCode.
        if (o instanceof FadeOptions){
            FadeOptions that = (FadeOptions) o;
            return this.duration == that.duration &&
                    Float.floatToIntBits(this.alphaFrom) == Float.floatToIntBits(that.alphaFrom) &&
                    Float.floatToIntBits(this.alphaTo) == Float.floatToIntBits(that.alphaTo) &&
                    this.fadeNew == that.fadeNew &&
                    this.fadeDefault == that.fadeDefault &&
                    this.fadeMask == that.fadeMask;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = duration + 31;
        result = 31 * result + Float.floatToIntBits(alphaFrom);
        result = 31 * result + Float.floatToIntBits(alphaTo);
        result = 31 * result + (fadeNew ? 1 : 0);
        result = 31 * result + (fadeDefault ? 1 : 0);
        result = 31 * result + (fadeMask ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Compact debug form; DEFAULT prints as FO[d400af0.3at1.0fntruefdtruefmfalse].
        return "FO[d" + duration +
                "af" + alphaFrom +
                "at" + alphaTo +
                "fn" + fadeNew +
                "fd" + fadeDefault +
                "fm" + fadeMask +
                "]";
    }

    private FadeOptions() {
    }

    public static class Builder {
        /**
         * One instance is filled in place and build returns that same instance, so setter calls
         * made after build change the object already built.
         */
        private FadeOptions options = new FadeOptions();

        public Builder(int duration, float alphaFrom, float alphaTo) {
            options.duration = duration;
            options.alphaFrom = alphaFrom;
            options.alphaTo = alphaTo;
        }

        public Builder fadeDefault(boolean fade) {
            options.fadeDefault = fade;
            return this;
        }

        public Builder fadeMask(boolean fade) {
            options.fadeMask = fade;
            return this;
        }

        public Builder fadeNew(boolean fade) {
            options.fadeNew = fade;
            return this;
        }


        public FadeOptions build() {
            return options;
        }
    }
}
