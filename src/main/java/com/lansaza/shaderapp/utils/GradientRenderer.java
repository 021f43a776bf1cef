/*
 * Turns a GradientShader into a bitmap, and produces randomized or library-picked shaders for
 * previews and wallpapers. renderGradient maps the shader's direction code (0 to 8) and seek
 * position onto gradient endpoints, picks a linear, radial or sweep shader by type, and paints the
 * whole bitmap with it. In mode 0, generateShaderWithMode changes the passed shader in place,
 * setting color count, colors, direction, type, seek position and texture flag in that order; in
 * mode 1 it returns a clone of a registry shader. Most random draws go through three small helpers
 * at the bottom, each building its own Random.
 */
package com.lansaza.shaderapp.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.Log;

import com.lansaza.shaderapp.model.GradientShader;
import com.lansaza.shaderapp.model.GradientShaderRegistry;

import java.util.Random;

public class GradientRenderer {

    /**
     * Creates an ARGB_8888 bitmap of the requested size and fills it with one full-size rectangle
     * painted by a gradient shader. By default the gradient starts at the center and ends at the
     * bottom-right corner. Direction codes move the start to an edge or corner and pull the end
     * toward it by 1/seekPosition of the size, so with REPEAT tiling a seek position of n gives
     * about n color cycles across the width or height.
     */
    public static Bitmap renderGradient(int outputWidth, int outputHeight, GradientShader shader){
        Bitmap bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);

        // Centered (8) keeps these defaults, so a centered linear gradient runs from the middle to
        // the bottom-right corner, and radial or sweep gradients are centered on the bitmap.
        int x0 = bitmap.getWidth() / 2;
        int y0 = bitmap.getHeight() / 2;

        int x1 = bitmap.getWidth();
        int y1 = bitmap.getHeight();

        switch (shader.getGradientDirection()) {
            case 2: // north
                y0 = outputHeight;
                x1 = outputWidth / 2;
                y1 = outputHeight - (outputHeight / shader.getGradientSeekPosition());
                break;
            case 1: // north east
                x0 = outputWidth;
                y0 = outputHeight;
                x1 = outputWidth - (outputWidth / shader.getGradientSeekPosition());
                y1 = outputHeight - (outputHeight / shader.getGradientSeekPosition());
                break;
            // Example for east at 1080 px wide with seek position 3: the start x is 1080 and the
            // end x is 1080 - 360 = 720, so one color cycle spans 360 px and REPEAT draws three
            // cycles across the width.
            case 0: // east
                x0 = outputWidth;
                y0 = outputHeight / 2;
                x1 = outputWidth - (outputWidth / shader.getGradientSeekPosition());
                y1 = outputHeight / 2;
                break;
            case 7: // south east
                x0 = outputWidth;
                y0 = 0;
                x1 = outputWidth - (outputWidth / shader.getGradientSeekPosition());
                y1 = outputHeight / shader.getGradientSeekPosition();
                break;
            case 6: // south
                x0 = outputWidth / 2;
                y0 = 0;
                x1 = outputWidth / 2;
                y1 = outputHeight / shader.getGradientSeekPosition();
                break;
            case 5: // south west
                x0 = 0;
                y0 = 0;
                x1 = outputWidth / shader.getGradientSeekPosition();
                y1 = outputHeight / shader.getGradientSeekPosition();
                break;
            case 4: // west
                x0 = 0;
                y0 = outputHeight / 2;
                x1 = outputWidth / shader.getGradientSeekPosition();
                y1 = outputHeight / 2;
                break;
            case 3: // north west
                x0 = 0;
                y0 = outputHeight;
                x1 = outputWidth / shader.getGradientSeekPosition();
                y1 = outputHeight - (outputHeight / shader.getGradientSeekPosition());
                break;
            case 8: // centered
                break;
            // Unknown codes start at the top-left corner and keep the bottom-right corner as the
            // end.
            default:
                x0 = 0;
                y0 = 0;
                break;
        }

        // REPEAT makes the colors cycle past the gradient end, which is what turns a seek position
        // above 1 into repeated bands; SweepGradient takes no tile mode.
        Shader.TileMode tileMode = Shader.TileMode.REPEAT;

        int[] colors; float[] stops = null;

        // Texture shaders repeat colors at equal stop positions, so nothing blends: each color
        // becomes a flat band with a hard edge.
        if (shader.isTexture()) {
            if(shader.getColors().length == 3){
                // For three colors this gives c0 up to 1/3, c1 from 1/3 to 2/3 and c2 after 2/3.
                colors = new int[] { shader.getColors()[0], shader.getColors()[1], shader.getColors()[1], shader.getColors()[2] };
                stops = new float[] { 1f / 3f, 1f / 3f, 2f / 3f, 2f / 3f };
            } else if(shader.getColors().length == 2){
                // Two colors split at the middle; any other count paints only the first color as a
                // flat fill.
                colors = new int[] { shader.getColors()[0], shader.getColors()[1] };
                stops = new float[] { .5f, .5f };
            } else colors = new int[] { shader.getColors()[0], shader.getColors()[0] };
        } else {
            // The gradient classes need at least two colors, so a single color is doubled into a
            // flat fill; stops stay null here, which spaces the colors evenly.
            if(shader.getColors().length == 1) colors = new int[] { shader.getColors()[0], shader.getColors()[0] };
            else colors = shader.getColors();
        }

        // Types other than 0, 1 and 2 set no shader on the paint.
        if(shader.getGradientType() == 0){ // linear
            paint.setShader(new LinearGradient(x0, y0, x1, y1, colors, stops, tileMode));
        } else if(shader.getGradientType() == 1){ // radial
            // diagonal length / seek position
            float radius = (float) Math.hypot(outputWidth, outputHeight) / shader.getGradientSeekPosition();
            // Example: at 1080 by 1920 with seek position 2, the radius is about 2203 / 2 ≈ 1101
            // px, measured from the start point chosen above.
            paint.setShader(new RadialGradient(x0, y0, radius, colors, stops, tileMode));
        } else if(shader.getGradientType() == 2){ // sweep
            // Sweep uses only the start point; seek position and tile mode have no effect on it.
            paint.setShader(new SweepGradient(x0, y0, colors, stops));
        }

        canvas.drawRect( new RectF(0, 0, outputWidth, outputHeight), paint);

        return bitmap;
    }

    /**
     * Shortcut for randomizing the passed shader (mode 0) with independent random colors (color
     * mode 1).
     */
    public static GradientShader generateShader(GradientShader shader, Randomizer randomizer, AppPreferences.ColorPrefs colorPrefs, boolean pro){
        return generateShaderWithMode(shader, 0, 1, randomizer, colorPrefs, pro);
    }

    /**
     * Mode 0 edits the passed shader in place and returns it; mode 1 discards it and returns a
     * registry clone; any other mode returns it unchanged. A null colorPrefs forces a random color
     * count and random colors, because the preset branch reads from it. colorMode 0 makes shades
     * of one hue, 1 independent colors and 2 a color with its inverse; mode 2 applies only on the
     * random path.
     */
    public static GradientShader generateShaderWithMode(GradientShader shader, int genMode, int colorMode, Randomizer randomizer, AppPreferences.ColorPrefs colorPrefs, boolean pro){
        if(genMode == 0){
            // Randomize Color Count
            if(randomizer.getRandomizeColorCount() || colorPrefs == null) randomizeColorCount(shader);
            else shader.resizeColors(colorPrefs.getColorCount());

            // Randomize Color(s)
            if(randomizer.getRandomizeColor() || colorPrefs == null) randomizeColors(shader, colorMode, shader.getColors().length);
            else {
                // Mode 0 builds a fixed dark-to-light ladder on one preset hue, so colorPrefs must
                // hold at least three colors. Counts outside 1 to 3 keep the current colors.
                if(colorMode == 0){
                    // take the hue of a random preset color
                    int randomColor = colorPrefs.getColors()[(new Random()).nextInt(3)];
                    // Only the preset's hue is kept. Saturation and value come from fixed steps,
                    // from saturated and dark (0.95, 0.48) to pale and bright (0.22, 0.95), the
                    // midpoints of the ranges randomizeColors draws from.
                    float[] hsv = new float[3]; Color.colorToHSV(randomColor, hsv);
                    int colorCount = shader.getColors().length; float hue = hsv[0];
                    if(colorCount == 1) // HSV -> Color
                        shader.setColors(new int[]{ Color.HSVToColor(new float[]{ hue, 0.95f, 0.48f })});
                    else if(colorCount == 2) shader.setColors(new int[]{
                            Color.HSVToColor(new float[]{ hue, 0.95f, 0.48f }),
                            Color.HSVToColor(new float[]{ hue, 0.57f, 0.78f })}
                    );
                    else if(colorCount == 3) shader.setColors(new int[]{
                            Color.HSVToColor(new float[]{ hue, 0.95f, 0.48f }),
                            Color.HSVToColor(new float[]{ hue, 0.57f, 0.78f }),
                            Color.HSVToColor(new float[]{ hue, 0.22f, 0.95f })
                            });
                } else if(colorMode == 1) shader.withColors(colorPrefs.getColors(), shader.getColors().length);
            }

            // Order matters: the type reads the direction, repeats read the type and direction,
            // and the mirror step reads the seek position chosen before it. Single-color shaders
            // skip all four.
            if(shader.getColors().length > 1) {

                // Randomize Gradient Direction
                if(randomizer.getRandomizeDirection()) randomizeDirection(shader);

                // Randomize Gradient Type
                if(randomizer.getRandomizeGradientType()) randomizeGradientType(shader, pro);

                // Randomize Gradient Seek Position
                if(randomizer.getRandomizeGradientSize()) randomizeRepeats(shader);

                // Randomize Mirror Toggle
                if(randomizer.getRandomizeTextureToggle()) randomizeMirror(shader);
            }
        } else if(genMode == 1){
            // Pick A Shader from the Library
            shader = pickLibraryShader();
        }

        // In mode 0 this is the object that was passed in, now changed.
        return shader;
    }

    // Randomize the color count of a shader
    private static void randomizeColorCount(GradientShader shader) {
        // Weights: below 0.25 gives one color (25%), below 0.7 two colors (45%), otherwise three
        // (30%).
        float randomNumber = randomFloat();
        int colorCount = 3;

        if (randomNumber < 0.25f) {
            colorCount = 1;
        } else if (randomNumber < 0.7f) {
            colorCount = 2;
        }

        Log.d("GradientUtils", "randomizeGradientColorCount: " + colorCount);
        shader.resizeColors(colorCount);
    }

    // PICKS COLOR(S) FOR A SHADER
    private static void randomizeColors(GradientShader shader, int colorMode, int colorCount) {
        // Mode 0 draws one hue from 0 to 359 and builds a ladder from a dark, saturated color
        // toward lighter and paler ones. In every mode, counts outside 1 to 3 leave the colors as
        // they are.
        if(colorMode == 0){ // SHADES OF ONE RANDOM HUE
            float h = randomInt(360);

            if (colorCount == 1) {
                float s0 = randomFloatInRange(0.90f, 1.00f);
                float v0 = randomFloatInRange(0.43f, 0.53f);

                shader.setColors(new int[]{
                        Color.HSVToColor(new float[]{ h, s0, v0 })
                });
            } else if (colorCount == 2) {
                float s0 = randomFloatInRange(0.90f, 1.00f);
                float v0 = randomFloatInRange(0.43f, 0.53f);

                // One draw sets both channels of the second color so they stay paired. 67% of the
                // time it is the middle step (s 0.52 to 0.62, v 0.73 to 0.83); otherwise it is the
                // palest step (s 0.17 to 0.27, v 0.90 to 1.00).
                float randomNumber = randomFloat();

                float s1 = randomNumber < 0.67f
                        ? randomFloatInRange(0.52f, 0.62f)
                        : randomFloatInRange(0.17f, 0.27f);

                float v1 = randomNumber < 0.67f
                        ? randomFloatInRange(0.73f, 0.83f)
                        : randomFloatInRange(0.90f, 1.00f);

                shader.setColors(
                        new int[]{
                            Color.HSVToColor(new float[]{ h, s0, v0 }),
                            Color.HSVToColor(new float[]{ h, s1, v1 })
                        }
                );
            } else if (colorCount == 3) {
                float s0 = randomFloatInRange(0.90f, 1.00f);
                float s1 = randomFloatInRange(0.52f, 0.62f);
                float s2 = randomFloatInRange(0.17f, 0.27f);

                float v0 = randomFloatInRange(0.43f, 0.53f);
                float v1 = randomFloatInRange(0.73f, 0.83f);
                float v2 = randomFloatInRange(0.90f, 1.00f);

                shader.setColors(
                        new int[]{
                            Color.HSVToColor(new float[]{ h, s0, v0 }),
                            Color.HSVToColor(new float[]{ h, s1, v1 }),
                            Color.HSVToColor(new float[]{ h, s2, v2 })
                        }
                );
            }
        } else if (colorMode == 1) { // INDEPENDENT RANDOM COLORS
            // Each channel is drawn between 10% and 70% of 255, so it lands between 26 and 179 and
            // no color is near black or white.
            if (colorCount == 1)
                shader.setColors(
                        new int[]{ ColorUtils.randomColorInRange(0.10f, 0.70f) }
                );
            else if (colorCount == 2)
                shader.setColors(
                        new int[] {
                                ColorUtils.randomColorInRange(0.10f, 0.70f),
                                ColorUtils.randomColorInRange(0.10f, 0.70f)
                        }
                );
            else if (colorCount == 3)
                shader.setColors(
                        new int[] {
                                ColorUtils.randomColorInRange(0.10f, 0.70f),
                                ColorUtils.randomColorInRange(0.10f, 0.70f),
                                ColorUtils.randomColorInRange(0.10f, 0.70f)
                        }
                );
        } else if (colorMode == 2) { // RANDOM COLOR WITH ITS INVERSE

            // The base color is opaque, and its inverse flips each RGB channel; for example,
            // 40,100,170 becomes 215,155,85.
            int color = ColorUtils.randomColorInRange(0.10f, 0.70f);

            if (colorCount == 1) {
                shader.setColors(new int[]{ color });
            } else if (colorCount == 2) {
                shader.setColors(
                        new int[] { color, ColorUtils.invertColor(color) }
                );
            } else if (colorCount == 3) {
                int color1 = ColorUtils.invertColor(color);
                int color2 = androidx.core.graphics.ColorUtils.compositeColors(color, color1);

                shader.setColors(
                        new int[] { color, color1, color2 }
                );
            }

        }
    }

    // PICKS THE GRADIENT TYPE (0 => LINEAR, 1 => RADIAL, 2 => SWEEP) BASED ON THE DIRECTION
    private static void randomizeGradientType(GradientShader shader, boolean pro) {
        int gradientType;
        // index (0 to 4) is a first draw that gates the rarer sweep choice; sweep (2) can only be
        // picked when pro is true.
        int index = randomInt(5);

        // Centered gives 20% sweep for pro (index 3) and radial otherwise; it is never linear.
        if(shader.getGradientDirection() == 8){ // centered
            // centered gradients are radial, sometimes sweep when pro
            gradientType = index == 3 && pro ? 2 : 1;
        } else if(shader.getGradientDirection() == 4){ // west
            // West with three colors: for pro, index 1 or 3 (40%) followed by selection 2 or 4
            // (40%) gives sweep 16% of the time; every other path is 20% linear and 80% radial.
            if (shader.getColors().length == 3){
                if(index == 1 || index == 3){
                    int selection = randomInt(5);
                    if(pro && (selection == 2 || selection == 4)) gradientType = 2;
                    else gradientType = randomInt(5) == 1 ? 0 : 1;
                } else {
                    // Generate gradient type based on 80% radial
                    gradientType = randomInt(5) == 1 ? 0 : 1;
                }
            } else if (shader.getColors().length == 2) {
                // For pro, sweep needs index 2 and a 1-in-15 draw, about 1.3%; otherwise linear
                // and radial are even. A single color is always linear.
                if(index == 2 && pro && randomInt(15) == 4) gradientType = 2;
                else gradientType = randomInt(2) == 1 ? 0 : 1;
            } else gradientType = 0;
        } else if(shader.getGradientDirection() == 0){ // east
            if (shader.getColors().length == 3){
                // In both branches below, the sweep chance for pro is 20% × 50% = 10%.
                if(index == 2 && pro && randomInt(4) <= 1) gradientType = 2;
                // Generate gradient type based on 80% radial
                else gradientType = randomInt(5) == 1 ? 0 : 1;
            } else if (shader.getColors().length == 2) {
                if(index == 2 && pro && randomInt(4) <= 1) gradientType = 2;
                // Generate gradient type based on 50% chance
                else gradientType = randomInt(2) == 1 ? 0 : 1;
            } else gradientType = 0;
        } else {
            // All other directions: 10% sweep for pro, then an even split between linear and
            // radial.
            if(index == 2 && pro && randomInt(2) == 1) gradientType = 2;
            // Generate gradient type based on 50% chance
            else gradientType = randomInt(2) == 1 ? 0 : 1;
        }

        shader.setGradientType(gradientType);
    }





    // PICKS SHADER(s) FROM LIBRARY TO BE SHOWN IN PREVIEW
    private static GradientShader pickLibraryShader(){
        // Library 0 is the preset list and 1 the user list; with no user shaders the preset list
        // is always used.
        int library = 0;
        int randomIndex;

        // generate a ratio decision based on shader composition
        if (GradientShaderRegistry.getInstance().getUserShaders().size() > 0) {
            if (GradientShaderRegistry.getInstance().getUserShaders().size() <
                    GradientShaderRegistry.getInstance().getPresetShaders().size()) {
                // With fewer user shaders than presets, the user list is picked with probability
                // user/preset; for example, 5 user and 20 preset shaders give 25%.
                float ratio = (float) GradientShaderRegistry.getInstance().getUserShaders().size() /
                        (float) GradientShaderRegistry.getInstance().getPresetShaders().size();
                float select = randomFloat();

                library = select < ratio ? 1 : 0;
            } else {
                // Otherwise presets are picked with probability preset/user; for example, 10
                // preset and 30 user shaders give about 33%.
                float ratio = (float) GradientShaderRegistry.getInstance().getPresetShaders().size() /
                        (float) GradientShaderRegistry.getInstance().getUserShaders().size();
                float select = randomFloat();

                // With equal sizes the ratio is 1, and since select is always below 1, presets
                // would win every time; halving it gives each list 50%.
                if (ratio == 1.0f) ratio = ratio / 2.0f;

                library = select < ratio ? 0 : 1;
            }
        }

        // The index is uniform within the chosen list.
        randomIndex = randomInt((library == 0 ?
                GradientShaderRegistry.getInstance().getPresetShaders() :
                GradientShaderRegistry.getInstance().getUserShaders()).size()
        );

        try {
            // copy the shader instance to avoid mutilating the specimen in the registry
            return (GradientShader) (library == 0 ?
                    GradientShaderRegistry.getInstance().getPresetShaders().get(randomIndex) : GradientShaderRegistry.getInstance().getUserShaders().get(randomIndex)).clone();
        } catch (CloneNotSupportedException e) {
            // If cloning is refused, a new default shader is returned so the caller still gets an
            // object.
            e.printStackTrace();
            return new GradientShader();
        }
    }

    // FORCES DIRECTIONAL BIAS FOR WALLPAPER RANDOMIZATION
    private static void randomizeDirection(GradientShader shader) {
        // With probability squareChance this picks a cardinal or centered direction; otherwise it
        // picks one of the four diagonals uniformly.
        int direction;
        int[] squareDirections = {
                0, // east
                2, // north
                4, // west
                6, // south
                8  // centered
        };
        int[] diagonalDirections = {
                1, // north east
                3, // north west
                5, // south west
                7  // south east
        };
        // 0 => SQUARE ANGLES, 1 => DIAGONAL ANGLES
        float squareChance = shader.getColors().length == 2 ? 0.25f : 0.375f;
        // Two-color shaders get square directions 25% of the time, other counts 37.5%.
        int randomNumber = squareChance > randomFloat() ? 0 : 1;


        // Range 5 includes the centered entry at index 4 and range 4 leaves it out, so centered
        // comes up in 0.7 × 1/5 = 14% of square picks and each cardinal in 0.7/5 + 0.3/4 = 21.5%.
        if (randomNumber == 0) {
            // 70% chance to include the centered direction
            randomNumber = randomInt(randomInt(10) < 7 ? 5 : 4);
            direction = squareDirections[randomNumber];
        } else {
            randomNumber = randomInt(4);
            direction = diagonalDirections[randomNumber];
        }

        shader.setGradientDirection(direction);
    }





    // FORCES REPEATS ON GRADIENT FOR WALLPAPER RANDOMIZATION
    private static void randomizeRepeats(GradientShader shader) {
        // randNum (0 to 9) decides whether to repeat; a repeat sets the seek position to 2 to 16.
        // Three-color shaders skip repeats only when randNum < 2 (20%), other counts when randNum
        // < 7 (70%).
        int randNum = randomInt(10);
        int ratio = 7;
        int seekPosRatio = 15;

        if(shader.getColors().length != 1){
            // Types other than 0, 1 and 2 leave the seek position untouched.
            int gradientType = shader.getGradientType();

            if(gradientType == 0){ // linear
                // no repeats for north, south, east and west gradients
                if(shader.getGradientDirection() == 2 ||
                        shader.getGradientDirection() == 6 ||
                        shader.getGradientDirection() == 4 ||
                        shader.getGradientDirection() == 0 ||
                        randNum < (shader.getColors().length == 3 ? 2 : ratio))
                    shader.setGradientSeekPosition(1);
                else // diagonal or centered gradients have a chance of getting repeats
                    shader.setGradientSeekPosition(randomInt(seekPosRatio) + 2);
            } else if(gradientType == 1){ // radial
                // radial has good chance of getting repeats
                if (randNum < (shader.getColors().length == 3 ? 2 : ratio))
                    shader.setGradientSeekPosition(1);
                else shader.setGradientSeekPosition(randomInt(seekPosRatio) + 2);
            } else if(gradientType == 2) // sweep
                shader.setGradientSeekPosition(1);

        } else shader.setGradientSeekPosition(1);
    }

    // FORCES MIRROR ON GRADIENT FOR WALLPAPER RANDOMIZATION
    private static void randomizeMirror(GradientShader shader){
        // The result goes to setTexture, the flag renderGradient reads to draw flat color bands
        // instead of blends; the odds depend on the seek position randomizeRepeats just set. With
        // seek position 1, an unknown type returns without touching the flag.
        boolean isMirror = false;

        if(shader.getGradientSeekPosition() == 1){
            if(shader.getGradientType() == 1){ // radial
                // Radial without repeats: only directions other than west, east and centered can
                // mirror, and only when the 0 to 9 draw equals the color count, a 10% chance for 2
                // or 3 colors.
                isMirror = !(shader.getGradientDirection() == 4 ||
                        shader.getGradientDirection() == 0 ||
                        shader.getGradientDirection() == 8) &&
                        (randomInt(10) == shader.getColors().length);
            } else if(shader.getGradientType() == 2) { // sweep
                // sweeps that are centered get a higher weight
                if (shader.getGradientDirection() == 8) {
                    isMirror = randomInt(4) == 2;
                } else {
                    // if not centered...
                    isMirror = shader.getGradientDirection() == 0 &&
                            randomInt(10) == 6;
                }
            } else if(shader.getGradientType() == 0){ // linear
                isMirror = false;
            } else return;
        } else if(shader.getGradientSeekPosition() > 1 && shader.getGradientSeekPosition() < 5){
            if(shader.getGradientType() == 2)
                isMirror = randomInt(10) == 6; // 10%
            else isMirror = true; // 100%;
        } else {
            // Seek position 5 or more, or below 1: the odds depend on the color count, and counts
            // other than 2 or 3 return without touching the flag.
            if(shader.getColors().length == 2){
                if(shader.getGradientType() == 2)
                    isMirror = randomInt(10) == 6; // 10%
                else isMirror = randomInt(10) < 6; // 60%
            } else if(shader.getColors().length == 3){
                if(shader.getGradientType() == 2){
                    isMirror = randomInt(10) == 6; // 10%
                } else isMirror = randomInt(10) < 9; // 90%
            } else return;
        }

        shader.setTexture(isMirror);
    }



    /**
     * range must be positive, since Random.nextInt throws for zero or less; the result is 0 to
     * range - 1.
     */
    private static int randomInt(int range) {
        return new Random().nextInt(range);
    }

    private static float randomFloat() {
        return new Random().nextFloat();
    }

    /**
     * Uniform in [min, max), because nextFloat returns a value in [0, 1).
     */
    private static float randomFloatInRange(float min, float max) {
        return min + new Random().nextFloat() * (max - min);
    }
}
