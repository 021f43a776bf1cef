package com.lansaza.shaderapp.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lansaza.shaderapp.model.GradientShader;

import java.util.Random;

/**
 * Helper class containing methods to modify and access colors
 */
public class ColorUtils {

    // HEX

    public static String toHexString(int color){
        // Alpha is dropped, so 0xFF0000FF gives "0000ff".
        return String.format("%06x", (0xFFFFFF & color) );
    }

    public static String toHashHex(int color){
        return String.format("#%06X", (0xFFFFFF & color) );
    }

    public static int withFullAlpha(int color) {
        return color | 0xff000000;
    }

    // Random color generators

    /**
     * Returns a random color.
     * @return random color
     */
    public static int randomColor() {
        Random random = new Random();

        return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    /**
     * Returns a random opaque color with each channel between a specified min and max (0.0f ~ 1.0f) range
     * @param min percentage minimum value
     * @param max percentage maximum value
     * @return random opaque color
     */
    public static int randomColorInRange(float min, float max) {
        Random random = new Random();

        // Each channel lies in [min, max) of 255, and adding 0.5 makes the int cast round. With
        // 0.10 and 0.70 a channel falls in 26..178.
        float red   = ( min + random.nextFloat() * (max - min) ) * 255.0f + 0.5f;
        float green = ( min + random.nextFloat() * (max - min) ) * 255.0f + 0.5f;
        float blue  = ( min + random.nextFloat() * (max - min) ) * 255.0f + 0.5f;

        return 0xff000000 | (((int) red) << 16) | (((int) green) << 8) | ((int) blue);
    }

    public static int randomColorWithAlpha(float min, float max, float alpha) {
        Random random = new Random();

        float red   = ( min + random.nextFloat() * (max - min) ) * 255.0f + 0.5f;
        float green = ( min + random.nextFloat() * (max - min) ) * 255.0f + 0.5f;
        float blue  = ( min + random.nextFloat() * (max - min) ) * 255.0f + 0.5f;
        // Alpha 0.5 gives 128 in the top byte.
        float af = alpha * 255.0f + 0.5f;

        return (((int) af) << 24) | (((int) red) << 16) | (((int) green) << 8) | ((int) blue);
    }

    // RGB manipulation

    /**
     * Tints a color by a given percentage and returns the result.
     * A tint of -1.0f returns black. A tint of 1.0f returns white.
     * @param color Base color (integer)
     * @param percentage Tint percentage (-1.0f to 1.0f)
     * @return Tinted color (integer)
     */
    public static int tintColor(int color, float percentage) {
        // Negative percentages move toward black and positive ones toward white; the magnitude is
        // the fraction of that distance. A channel of 100 at 0.5 becomes 100 + round(155 * 0.5) =
        // 178, and at -0.25 it becomes 75.
        final int base = percentage < 0 ? 0 : 255;
        final float p = percentage < 0 ? -percentage : percentage;

        final int r = Math.round((base - Color.red(color)) * p) + Color.red(color);
        final int g = Math.round((base - Color.green(color)) * p) + Color.green(color);
        final int b = Math.round((base - Color.blue(color)) * p) + Color.blue(color);
        return Color.rgb(r, g, b);
    }

    // Utilities

    public static int darkestColor(GradientShader shader){
        // Opaque black is returned when the array is empty or no color rates above 0.
        int darkestColor = Color.BLACK;

        double darknessRating = 0.0; // 1.0 is maximum darkness

        for (int i = 0; i < shader.getColors().length; i++){
            double colorDarknessRating = darkness(shader.getColors()[i]);

            // The strict comparison keeps the first of equally dark colors.
            if(colorDarknessRating > darknessRating){
                darknessRating = colorDarknessRating; darkestColor = shader.getColors()[i];
            }
        }

        return darkestColor;
    }

    public static int lightestColor(GradientShader shader){
        // Starting at 1.0 means only colors rating below full darkness can win; if none does,
        // opaque black is returned.
        int lightestColor = Color.BLACK;

        double lightnessRating = 1.0; // 0.0 is maximum lightness

        for (int i = 0; i < shader.getColors().length; i++){
            double colorDarknessRating = darkness(shader.getColors()[i]);

            if(colorDarknessRating < lightnessRating){
                lightnessRating = colorDarknessRating; lightestColor = shader.getColors()[i];
            }
        }

        return lightestColor;
    }

    public static int invertColor(int color){
        return Color.rgb( 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color) );
    }

    /**
     * Luma-weighted darkness from 0 (white) to 1 (black), ignoring alpha. Pure green rates 1 -
     * 0.587 = 0.413.
     */
    public static double darkness(int color){
        return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))/255;
    }

    public static double getBrightness(int color){
        return getValue(color);
    }

    public static float getValue(int color){
        float[] hsvColor = new float[3];
        Color.colorToHSV(color, hsvColor);

        return hsvColor[2];
    }

    public static int getBackgroundColor(View backgroundView) {
        Drawable background = backgroundView.getBackground();
        // Backgrounds that are not plain colors, including none at all, yield 0.
        return (background instanceof ColorDrawable ?
                ((ColorDrawable) background).getColor() : 0);
    }

    public static float getSaturation(int color){
        float[] hsvColor = new float[3];
        Color.colorToHSV(color, hsvColor);

        return hsvColor[1];
    }

    public static float getHue(int color){
        float[] hsvColor = new float[3];
        Color.colorToHSV(color, hsvColor);

        return hsvColor[0];
    }

    /**
     * Three darker shades, then five lighter ones, ordered darkest to lightest. The base color
     * itself is not included.
     */
    public static int[] shadePalette(int color) {
        int[] colors = new int[8];
        colors[0] = tintColor(color, -0.375f);
        colors[1] = tintColor(color, -0.250f);
        colors[2] = tintColor(color, -0.125f);
        colors[3] = tintColor(color, 0.166f);
        colors[4] = tintColor(color, 0.333f);
        colors[5] = tintColor(color, 0.500f);
        colors[6] = tintColor(color, 0.650f);
        colors[7] = tintColor(color, 0.800f);
        return colors;
    }

    public static int pickBackgroundColor(GradientShader shader){
        int backgroundColor = ColorUtils.darkestColor(shader);

        // Only bright colors that are very pale or very saturated are dimmed, to value 0.48,
        // keeping hue and saturation.
        if(ColorUtils.getBrightness(backgroundColor) > 0.64 && (ColorUtils.getSaturation(backgroundColor) < 0.32 || ColorUtils.getSaturation(backgroundColor) > 0.64)){
            float[] hsv = new float[3];

            Color.colorToHSV(backgroundColor, hsv);

            hsv[2] = 0.48f; // Set Brightness (value)

            backgroundColor = Color.HSVToColor(hsv);
        }

        return backgroundColor;
    }

    public static int pickForegroundColor(GradientShader shader){
        int foregroundColor = ColorUtils.lightestColor(shader);

        if(ColorUtils.getBrightness(foregroundColor) > 0.32 && (ColorUtils.getSaturation(foregroundColor) < 0.32 || ColorUtils.getSaturation(foregroundColor) > 0.64)){
            float[] hsv = new float[3];

            Color.colorToHSV(foregroundColor, hsv);

            hsv[2] = 0.48f; // Set Brightness (value)

            foregroundColor = Color.HSVToColor(hsv);
        }

        return foregroundColor;
    }

    /**
     * Spreads hues 30 degrees apart around h and forces the middle entry to h. For h=100 and
     * count=3 the result is 70, 100, 130.
     */
    public static float[] generateHues(float h, int count) {
        float[] hues = new float[count];
        for (int i = 0; i < count; i++) {
            hues[i] = (h - (30f * ((count / 2) - i))) % 360;
            // Java's % keeps the sign of the dividend, so negative hues are wrapped: h=10 gives
            // -20, stored as 340.
            hues[i] = (hues[i] < 0) ? (hues[i] + 360) : hues[i];
        }

        // count must be at least 1, otherwise this index is outside the array.
        hues[count / 2] = h;
        return hues;
    }
}
