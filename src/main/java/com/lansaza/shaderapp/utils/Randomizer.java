/*
 * Six boolean flags, one per shader property named in the getters, which AppPreferences stores as
 * JSON and the wallpaper services hand to GradientRenderer. Instances come from RandomizerBuilder,
 * whose defaults randomize only color, or from Gson when the stored randomizer is read. There are
 * no setters, so changing a choice means building a new object.
 */
package com.lansaza.shaderapp.utils;

import com.google.gson.annotations.Expose;

public class Randomizer {

    @Expose
    private boolean randomizeColorCount;
    @Expose
    private boolean randomizeColor;
    @Expose
    private boolean randomizeDirection;
    @Expose
    private boolean randomizeGradientType;
    @Expose
    private boolean randomizeGradientSize;
    @Expose
    private boolean randomizeTextureToggle;

    /**
     * Package-private, so outside this package a Randomizer is made through the builder or by
     * Gson.
     */
    Randomizer(RandomizerBuilder builder) {
        this.randomizeColorCount = builder.randomizeColorCount;
        this.randomizeColor = builder.randomizeColor;
        this.randomizeDirection = builder.randomizeDirection;
        this.randomizeGradientType = builder.randomizeGradientType;
        this.randomizeGradientSize = builder.randomizeGradientSize;
        this.randomizeTextureToggle = builder.randomizeTextureToggle;
    }

    public boolean getRandomizeColor() {
        return randomizeColor;
    }

    public boolean getRandomizeColorCount() {
        return randomizeColorCount;
    }

    public boolean getRandomizeDirection() {
        return randomizeDirection;
    }

    public boolean getRandomizeGradientSize() {
        return randomizeGradientSize;
    }

    public boolean getRandomizeGradientType() {
        return randomizeGradientType;
    }

    public boolean getRandomizeTextureToggle() {
        return randomizeTextureToggle;
    }

    /**
     * Lists all six flags with labels, for logging.
     */
    @Override
    public String toString() {
        return "RandomizeColorCount= " + randomizeColorCount +
                " RandomizeColors= " + randomizeColor +
                " RandomizeDirection= " + randomizeDirection +
                " RandomizeGradientType= " + randomizeGradientType +
                " RandomizeGradientSize= " + randomizeGradientSize +
                " RandomizeTextureToggle= " + randomizeTextureToggle;
    }

    /**
     * Fluent builder: each setter returns the builder so calls can chain, and build() copies the
     * current flags into a new Randomizer, so one builder can make several.
     */
    public static class RandomizerBuilder {

        private boolean randomizeColorCount;
        /**
         * Color is the only flag randomized by default; the other five start false.
         */
        private boolean randomizeColor = true;
        private boolean randomizeDirection;
        private boolean randomizeGradientType;
        private boolean randomizeGradientSize;
        private boolean randomizeTextureToggle;

        public RandomizerBuilder setRandomizeColor(boolean randomizeColor) {
            this.randomizeColor = randomizeColor;
            return this;
        }

        public RandomizerBuilder setRandomizeColorCount(boolean randomizeColorCount) {
            this.randomizeColorCount = randomizeColorCount;
            return this;
        }

        public RandomizerBuilder setRandomizeDirection(boolean randomizeDirection) {
            this.randomizeDirection = randomizeDirection;
            return this;
        }

        public RandomizerBuilder setRandomizeGradientSize(boolean randomizeGradientSize) {
            this.randomizeGradientSize = randomizeGradientSize;
            return this;
        }

        public RandomizerBuilder setRandomizeGradientType(boolean randomizeGradientType) {
            this.randomizeGradientType = randomizeGradientType;
            return this;
        }

        public RandomizerBuilder setRandomizeTextureToggle(boolean randomizeTextureToggle) {
            this.randomizeTextureToggle = randomizeTextureToggle;
            return this;
        }

        public Randomizer build() {
            return new Randomizer(this);
        }
    }
}
