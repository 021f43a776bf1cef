/*
 * Caches the app's settings from one SharedPreferences store in a lazily created singleton and
 * writes them back on request. The constructor reads most keys once, bumps a launch counter and
 * builds three inner groups: ShaderPrefs for the current shader, favorites and favorite
 * randomizer; ColorPrefs for the default palette; and ScreenPrefs for wallpaper size and flags.
 * All groups read and write through the outer prefs field. Setters change memory only; nothing
 * reaches storage until the matching save method runs, except setIntroShown and the launch
 * counter, which write at once.
 */
package com.lansaza.shaderapp.utils;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lansaza.shaderapp.ShaderApplication;
import com.lansaza.shaderapp.model.GradientShader;
import com.lansaza.shaderapp.model.GradientShaderRegistry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppPreferences {
    /**
     * Wallpaper size choice and two flags, loaded in the constructor and written back only by
     * save().
     */
    public class ScreenPrefs {
        /**
         * 0 picks the screen size, 1 the desired size, 2 the custom size, as read by getWidth and
         * getHeight.
         */
        private int sizeScreen;
        private int customW, customH;
        private boolean parallax;
        private boolean favSetWalls;

        public int getCustomH() {
            return customH;
        }

        /**
         * Returns the height for the chosen mode, falling back to the screen height when the mode
         * is not 0 to 2 or the result is not positive. For example, mode 2 with customH 0 gives
         * metrics.getScreenHeight(), while mode 2 with customH 2160 gives 2160.
         */
        public int getHeight(ScreenMetrics metrics) {
            int size = 0;
            switch (sizeScreen) {
                case 0:
                    size = metrics.getScreenHeight();
                    break;

                case 1:
                    size = metrics.getDesiredHeight();
                    break;

                case 2:
                    size = getCustomH();
                    break;
            }
            return size > 0 ? size : metrics.getScreenHeight();
        }

        public void setCustomH(int customH) {
            this.customH = customH;
        }

        public void setParallax(boolean parallax) {
            this.parallax = parallax;
        }

        public int getCustomW() {
            return customW;
        }

        /**
         * Mirrors getHeight for widths: mode 1 gives metrics.getDesiredWidth(), and a mode outside
         * 0 to 2 gives the screen width.
         */
        public int getWidth(ScreenMetrics metrics) {
            int size = 0;
            switch (sizeScreen) {
                case 0:
                    size = metrics.getScreenWidth();
                    break;

                case 1:
                    size = metrics.getDesiredWidth();
                    break;

                case 2:
                    size = getCustomW();
                    break;
            }
            return size > 0 ? size : metrics.getScreenWidth();
        }

        public void setCustomW(int customW) {
            this.customW = customW;
        }

        public void setFavSetWalls(boolean favSetWalls) {
            this.favSetWalls = favSetWalls;
        }

        /**
         * First-run defaults: parallax and favSetWalls off, size mode 1 (desired size), custom
         * size 2160 by 2160.
         */
        private ScreenPrefs() {
            parallax = prefs.getBoolean(PARALLAX_PREF, false);
            favSetWalls = prefs.getBoolean(FAV_SET_WALLS, false);
            sizeScreen = prefs.getInt(CUSTOM_SIZE_SCREEN_SIZE, 1);
            customW = prefs.getInt(CUSTOM_WIDTH_SCREEN_SIZE, 2160);
            customH = prefs.getInt(CUSTOM_HEIGHT_SCREEN_SIZE, 2160);
        }

        public int getSizeScreen() {
            return sizeScreen;
        }

        public void setSizeScreen(int sizeScreen) {
            this.sizeScreen = sizeScreen;
        }

        public boolean isParallax() {
            return parallax;
        }

        public boolean isFavSetWalls() {
            return favSetWalls;
        }

        /**
         * Writes every field to its key; a change made through the setters is lost on restart
         * unless this runs.
         */
        public void save() {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(PARALLAX_PREF, parallax).apply();
            edit.putBoolean(FAV_SET_WALLS, favSetWalls).apply();
            edit.putInt(CUSTOM_SIZE_SCREEN_SIZE, sizeScreen).apply();
            edit.putInt(CUSTOM_WIDTH_SCREEN_SIZE, customW).apply();
            edit.putInt(CUSTOM_HEIGHT_SCREEN_SIZE, customH).apply();
        }
    }

    /**
     * Holds the current shader and the favorites registry; the stored favorites list is loaded
     * into the registry when this object is built.
     */
    public class ShaderPrefs {
        private GradientShaderRegistry favorites;
        private GradientShader currentShader;

        /**
         * Replaces whatever list the registry held with the stored favorites, or with an empty
         * list when none are stored.
         */
        private ShaderPrefs() {
            // Load the saved favorites into the registry
            favorites = GradientShaderRegistry.getInstance();
            favorites.setUserShaders(getFavShaders());
        }

        /**
         * Loads the current shader lazily and caches it in memory. With no stored JSON, or JSON
         * that decodes to null, it makes a random two-color shader from
         * ColorUtils.randomColorInRange(.1f, .7f); that fallback is cached but not written to
         * preferences.
         */
        public GradientShader getCurrentShader() {
            if (currentShader == null) {
                String json = prefs.getString(SHADER_PREF, null);
                if (json == null) {
                    currentShader = new GradientShader(
                            0,
                            new int[]{ColorUtils.randomColorInRange(.1f, .7f),
                                    ColorUtils.randomColorInRange(.1f, .7f)},
                            2,
                            1,
                            false);
                    return currentShader;
                }
                Type type = new TypeToken<GradientShader>() {
                }.getType();
                currentShader = new Gson().fromJson(json, type);
                if (currentShader == null) {
                    currentShader = new GradientShader(
                            0,
                            new int[]{ColorUtils.randomColorInRange(.1f, .7f),
                                    ColorUtils.randomColorInRange(.1f, .7f)},
                            2,
                            1,
                            false);
                }
            }
            return currentShader;
        }

        /**
         * Only writes to storage; the cached currentShader is left as is, and setCurrentShader is
         * what updates it.
         */
        public void saveCurrentShader(GradientShader shader) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SHADER_PREF, new Gson().toJson(shader));
            editor.apply();
        }

        public void saveFavRandomizer(Randomizer randomizer) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(FAV_RANDOMIZER_PREF, new Gson().toJson(randomizer));
            editor.apply();
        }

        public GradientShaderRegistry getFavorites() {
            return favorites;
        }

        /**
         * Loads the cached shader first, then replaces it only when GradientShader.equals reports
         * a difference; the change stays in memory until saveCurrentShader runs.
         */
        public void setCurrentShader(GradientShader shader) {
            if (!getCurrentShader().equals(shader)) {
                currentShader = shader;
                Log.d("AppPrefs", "setCurrentGradient: new = " + shader.toString());
            }
        }

        /**
         * Decodes the stored favorites list, or returns an empty list when the key is absent; each
         * call decodes a fresh list.
         */
        public List<GradientShader> getFavShaders() {
            String json = prefs.getString(FAV_SHADER_PREF, null);
            if (json == null)
                return new ArrayList<>();
            Type type = new TypeToken<ArrayList<GradientShader>>() {
            }.getType();
            return new Gson().fromJson(json, type);
        }

        /**
         * With nothing stored, the default randomizes color, direction and gradient type and keeps
         * color count, gradient size and texture toggle fixed.
         */
        public Randomizer getFavRandomizer() {
            String json = prefs.getString(FAV_RANDOMIZER_PREF, null);
            if (json == null) {
                Randomizer.RandomizerBuilder builder = new Randomizer.RandomizerBuilder();
                builder.setRandomizeColorCount(false);
                builder.setRandomizeColor(true);
                builder.setRandomizeDirection(true);
                builder.setRandomizeGradientType(true);
                builder.setRandomizeGradientSize(false);
                builder.setRandomizeTextureToggle(false);
                return builder.build();
            }
            Type type = new TypeToken<Randomizer>() {
            }.getType();
            return new Gson().fromJson(json, type);
        }

        /**
         * Serializes the registry's current user list, so callers add to that list first and then
         * call this.
         */
        public void saveFavorites() {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(FAV_SHADER_PREF, new Gson().toJson(GradientShaderRegistry.getInstance().getUserShaders()));
            editor.apply();
        }
    }

    /**
     * Default palette and its color count; a colorCount of 0 means unset and is refilled from
     * storage on the next read.
     */
    public class ColorPrefs {
        private int colorCount;
        private boolean previewColorCount;
        private int[] colors;

        private int getDefaultColorCount() {
            return prefs.getInt(DEFAULT_COLOR_COUNT_PREF, 2);
        }

        /**
         * With nothing stored, the fallback palette has three colors, while the color count
         * default is 2.
         */
        private int[] loadDefaultColors() {
            String json = prefs.getString(DEFAULT_COLORS_PREF, null);
            if (json == null)
                return new int[]{
                        Color.parseColor("#51077A"),
                        Color.parseColor("#9E56C6"),
                        Color.parseColor("#DEBCF1")
                };
            Type type = new TypeToken<int[]>() {
            }.getType();
            return new Gson().fromJson(json, type);
        }

        /**
         * previewColorCount is read directly; colors and colorCount are filled by their getters,
         * because they start as null and 0.
         */
        private ColorPrefs() {
            previewColorCount = prefs.getBoolean(PREVIEW_COLOR_COUNT, true);
            colors = getColors();
            colorCount = getColorCount();
        }

        private void savePreviewColorCount() {
            prefs.edit().putBoolean(PREVIEW_COLOR_COUNT, previewColorCount).apply();
        }

        /**
         * Example: after setColorCount(0), the next call returns the stored count again, or 2 if
         * none is stored.
         */
        public int getColorCount() {
            if (colorCount == 0)
                colorCount = getDefaultColorCount();
            return colorCount;
        }

        public void setColorCount(int colorCount) {
            this.colorCount = colorCount;
        }

        /**
         * Indexes at or beyond the palette length are ignored, so the array never grows here.
         */
        public void setColor(int index, int color) {
            if (index < colors.length)
                this.colors[index] = color;
        }

        /**
         * Returns the cached array itself, so writes to it change the palette that saveColors
         * stores.
         */
        public int[] getColors() {
            if (colors == null)
                colors = loadDefaultColors();
            return colors;
        }

        public boolean isPreviewColorCount() {
            return previewColorCount;
        }

        public void setPreviewColorCount(boolean previewColorCount) {
            this.previewColorCount = previewColorCount;
        }

        /**
         * Persists count, palette and preview flag, each through its own editor.
         */
        public void saveAll() {
            saveColorCount();
            saveColors();
            savePreviewColorCount();
        }

        public void saveColorCount() {
            prefs.edit().putInt(DEFAULT_COLOR_COUNT_PREF, colorCount).apply();
        }

        public void saveColors() {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(DEFAULT_COLORS_PREF, new Gson().toJson(colors));
            editor.apply();
        }
    }

    private SharedPreferences prefs;
    private int launchCount;
    private boolean introShown;
    private ShaderPrefs shaderPrefs;
    private ColorPrefs colorPrefs;
    private ScreenPrefs screenPrefs;

    /**
     * volatile so a thread that sees a non-null reference in getInstance's unlocked check also
     * sees the fully built object.
     */
    private static volatile AppPreferences instance;
    /**
     * Auto-wallpaper settings from here to randomizer, all persisted together by save().
     */
    private boolean active = true;
    private int intervalIndex;
    private int sourceIndex;
    private int schemeIndex;
    private Randomizer randomizer;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public int getIntervalIndex() {
        return intervalIndex;
    }

    public void setIntervalIndex(int intervalIndex) {
        this.intervalIndex = intervalIndex;
    }

    public int getSourceIndex() {
        return sourceIndex;
    }

    public void setSourceIndex(int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    public int getSchemeIndex() {
        return schemeIndex;
    }

    public void setSchemeIndex(int schemeIndex) {
        this.schemeIndex = schemeIndex;
    }

    public Randomizer getRandomizer() {
        return randomizer;
    }

    public void setRandomizer(Randomizer randomizer) {
        this.randomizer = randomizer;
    }

    /**
     * Writes the four auto-wallpaper values in one apply, then stores the randomizer as JSON
     * through ShaderPrefs.
     */
    public void save() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(AUTO_WALL_ACTIVE_PREF, active);
        edit.putInt(AUTO_WALL_INTERVAL_PREF, intervalIndex);
        edit.putInt(AUTO_WALL_SOURCE_PREF, sourceIndex);
        edit.putInt(AUTO_WALL_SCHEME_PREF, schemeIndex);
        edit.apply();
        shaderPrefs.saveFavRandomizer(randomizer);
    }

    /**
     * Order matters: prefs is set first because each inner group reads it in its constructor, and
     * shaderPrefs must exist before getFavRandomizer is called at the end.
     */
    private AppPreferences(SharedPreferences prefs) {
        this.prefs = prefs;

        // The counter cycles from 1 to 1000: a first launch reads the default 1 and stores 2, and
        // a stored 1000 becomes 0 and then 1.
        launchCount = prefs.getInt(APP_LAUNCH_COUNT_PREF, 1);
        if (launchCount == 1000)
            launchCount = 0;
        launchCount++;
        prefs.edit().putInt(APP_LAUNCH_COUNT_PREF, launchCount).apply();

        introShown = prefs.getBoolean(INTRO_SHOWN_PREF, false);
        shaderPrefs = new ShaderPrefs();
        colorPrefs = new ColorPrefs();
        screenPrefs = new ScreenPrefs();

        active = prefs.getBoolean(AUTO_WALL_ACTIVE_PREF, true);
        intervalIndex = prefs.getInt(AUTO_WALL_INTERVAL_PREF, 0);
        sourceIndex = prefs.getInt(AUTO_WALL_SOURCE_PREF, 0);
        schemeIndex = prefs.getInt(AUTO_WALL_SCHEME_PREF, 0);
        randomizer = shaderPrefs.getFavRandomizer();
    }

    /**
     * Double-checked locking: the local copy avoids a second volatile read on the common path. The
     * prefs argument matters only on the first call; later calls return the existing instance
     * whatever store they pass.
     */
    public static AppPreferences getInstance(SharedPreferences prefs) {
        AppPreferences result = instance;
        if (result != null) {
            return result;
        }
        synchronized (AppPreferences.class) {
            if (instance == null) {
                instance = new AppPreferences(prefs);
            }
            return instance;
        }
    }

    /**
     * Creates the instance from the application's preferences when none exists yet.
     */
    public static AppPreferences getDefaultInstance() {
        if (instance == null)
            return getInstance(ShaderApplication.getPreferences());
        return instance;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    /**
     * Unlike the other setters, this writes to storage immediately.
     */
    public void setIntroShown(boolean shown) {
        introShown = shown;
        prefs.edit().putBoolean(INTRO_SHOWN_PREF, introShown).apply();
    }

    public ShaderPrefs getShaderPrefs() {
        return shaderPrefs;
    }

    public ColorPrefs getColorPrefs() {
        return colorPrefs;
    }

    public ScreenPrefs getScreenPrefs() {
        return screenPrefs;
    }

    public boolean isIntroShown() {
        return introShown;
    }


    //Keys
    private final static String FAV_SHADER_PREF = "FAV_SHADERS_PREF";
    private final static String FAV_RANDOMIZER_PREF = "FAV_RANDOMIZER_PREF";
    private final static String SHADER_PREF = "CURRENT_SHADER_PREF";
    private final static String PARALLAX_PREF = "pref_parallex";
    private final static String FAV_SET_WALLS = "pref_fav_set_walls";
    private final static String DEFAULT_COLOR_COUNT_PREF = "PREF_DEFAULT_COLOR_COUNT";
    private final static String DEFAULT_COLORS_PREF = "PREF_DEFAULT_COLORS";
    private final static String PREVIEW_COLOR_COUNT = "PREF_PREVIEW_COLOR_COUNT";
    private final static String INTRO_SHOWN_PREF = "pref_intro_shown";
    private final static String AUTO_WALL_ACTIVE_PREF = "pref_auto_wall_active";
    private final static String AUTO_WALL_INTERVAL_PREF = "pref_auto_wall_interval";
    private final static String AUTO_WALL_SOURCE_PREF = "pref_auto_wall_source";
    private final static String AUTO_WALL_SCHEME_PREF = "pref_auto_wall_scheme";

    private final static String CUSTOM_SIZE_SCREEN_SIZE = "pref_custom_size_screen";
    private final static String CUSTOM_WIDTH_SCREEN_SIZE = "pref_custom_W";
    private final static String CUSTOM_HEIGHT_SCREEN_SIZE = "pref_custom_H";
    public static final String APP_LAUNCH_COUNT_PREF = "pref_app_count";
}
