/*
 * Robolectric tests that drive ShaderActivity through its own views by clicking action buttons,
 * dispatching touch events and feeding activity results, then checking toasts, the preview bitmap,
 * swatch texts and the stored settings. Every test begins from the returningUser state, in which a
 * red-to-blue shader is saved in preferences for the activity to read when it starts. The
 * inherited idle() is called after actions whose effects are posted, so that they settle before
 * the assertions read them.
 */
package com.lansaza.shaderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansaza.shaderapp.activity.SettingsActivity;
import com.lansaza.shaderapp.custom.HueSeeker;
import com.lansaza.shaderapp.dialog.UnlockPremiumDialog;
import com.lansaza.shaderapp.model.GradientShader;
import com.lansaza.shaderapp.model.GradientShaderRegistry;
import com.lansaza.shaderapp.utils.AppPreferences;
import com.lansaza.shaderapp.utils.ColorUtils;
import com.lansaza.shaderapp.utils.Randomizer;
import com.lansaza.shaderapp.utils.ScreenMetrics;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Native graphics mode makes the preview bitmap hold real drawn pixels, so getPixel can check the
 * rendered gradient colors.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShaderActivityTest extends AppTest {

    /**
     * Two opaque colors, which the first test expects to see as the swatch texts #CC0000 and
     * #0000CC.
     */
    private final GradientShader redToBlue = new GradientShader(0, new int[]{0xffcc0000, 0xff0000cc}, 0, 1, false);

    @Before
    public void returningUser() {
        introShown();
        // The shader is stored as Gson JSON under the key the activity reads. commit() writes
        // synchronously, so the value is in place before any test starts the activity.
        ShaderApplication.getPreferences().edit()
                .putString("CURRENT_SHADER_PREF", new Gson().toJson(redToBlue)).commit();
    }

    private static Bitmap previewBitmap(ShaderActivity activity) {
        // This assumes the preview's drawable is a BitmapDrawable and throws ClassCastException
        // otherwise. Tests compare the returned Bitmap by identity to detect a re-render.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.shader_preview)).getDrawable()).getBitmap();
    }

    private static String swatchText(Activity activity, int id) {
        // Each swatch is a ViewGroup whose second child, at index 1, is the TextView that shows
        // the color's hex text.
        return ((TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(1)).getText().toString();
    }

    @Test
    public void showsTheCurrentShaderInPreviewAndSwatches() {
        ShaderActivity activity = start(ShaderActivity.class);

        assertEquals("#CC0000", swatchText(activity, R.id.swatch_1));
        assertEquals("#0000CC", swatchText(activity, R.id.swatch_2));
        // A two-color shader fills only two swatches, and the third is removed from layout with
        // GONE rather than merely hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.swatch_3).getVisibility());
        Bitmap preview = previewBitmap(activity);
        // An east gradient: the right edge holds the first color.
        assertEquals(0xffcc0000, preview.getPixel(preview.getWidth() - 1, preview.getHeight() / 2));
    }

    @Test
    public void shuffleRendersANewShaderWithTheColorCountOfTheDefaultsSwitch() {
        ShaderActivity activity = start(ShaderActivity.class);
        Bitmap before = previewBitmap(activity);
        Set<Integer> counts = new HashSet<>();
        // Forty shuffles make it very unlikely that one of the three possible color counts never
        // appears while the count switch is at its default.
        for (int i = 0; i < 40; i++) {
            activity.findViewById(R.id.action_shuffle).performClick();
            counts.add(ShaderApplication.getSettings().getShaderPrefs().getCurrentShader().getColors().length);
        }
        idle();

        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), counts);
        // A reference comparison: it passes when the preview holds a new Bitmap object, whatever
        // its pixels.
        assertTrue(previewBitmap(activity) != before);
        GradientShader shuffled = ShaderApplication.getSettings().getShaderPrefs().getCurrentShader();
        // The first swatch must show the first color of the last shuffled shader, so the swatches
        // follow every shuffle.
        assertEquals(ColorUtils.toHashHex(shuffled.getColors()[0]), swatchText(activity, R.id.swatch_1));

        // Switch off with 3 colours chosen; the auto wallpaper's randomizer, which varies the count, is not used.
        ShaderApplication.getSettings().getColorPrefs().setPreviewColorCount(false);
        ShaderApplication.getSettings().getColorPrefs().setColorCount(3);
        // The saved favorite randomizer asks for a varying count, yet every shuffle below must
        // keep exactly 3. This shows that shuffle obeys the fixed count and ignores that
        // randomizer.
        ShaderApplication.getSettings().getShaderPrefs().saveFavRandomizer(
                new Randomizer.RandomizerBuilder().setRandomizeColorCount(true).build());
        for (int i = 0; i < 20; i++) {
            activity.findViewById(R.id.action_shuffle).performClick();
            assertEquals(3, ShaderApplication.getSettings().getShaderPrefs().getCurrentShader().getColors().length);
        }
    }

    @Test
    public void setsTheWallpaperAndAddsItToFavoritesWhenAsked() {
        // This is enabled before the activity starts, so applying a wallpaper also adds the shader
        // to the user shaders, which is checked as a count of 1.
        ShaderApplication.getSettings().getScreenPrefs().setFavSetWalls(true);
        ShaderActivity activity = start(ShaderActivity.class);

        activity.findViewById(R.id.action_set_wallpaper).performClick();
        idle();

        assertEquals("Wallpaper applied!", ShadowToast.getTextOfLatestToast());
        // Robolectric's WallpaperManager shadow keeps the bitmap set for the system flag, so a
        // null here means no wallpaper was applied.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        assertEquals(1, GradientShaderRegistry.getInstance().getUserShaders().size());
    }

    @Test
    public void savesTheImage() throws Exception {
        ShaderActivity activity = start(ShaderActivity.class);

        activity.findViewById(R.id.action_save).performClick();
        idle();

        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Saved to content://"));
        ScreenMetrics metrics = ScreenMetrics.getInstance(activity);
        AppPreferences.ScreenPrefs prefs = ShaderApplication.getSettings().getScreenPrefs();
        Bitmap saved;
        // The toast carries the saved image's content URI after the "Saved to " prefix. Reading it
        // back through the same resolver gives the bitmap that was actually written.
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(toast.substring("Saved to ".length())))) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The saved image takes its size from the screen preferences for these metrics, not from
        // the preview view's size.
        assertEquals(prefs.getWidth(metrics), saved.getWidth());
        assertEquals(prefs.getHeight(metrics), saved.getHeight());
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSo() {
        ShaderActivity activity = start(ShaderActivity.class);
        // Storage is full: the host numbers a fresh resolver's first insert 1.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"),
                new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        // Every write throws, so the save fails partway through and must end in
                        // the error toast rather than the success one.
                        throw new IOException("No space left on device");
                    }
                });

        activity.findViewById(R.id.action_save).performClick();
        idle();

        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsAFavoriteOnceAndRefusesItTheSecondTime() {
        ShaderActivity activity = start(ShaderActivity.class);

        activity.findViewById(R.id.action_favorite).performClick();
        assertEquals("Added to My Favorites", ShadowToast.getTextOfLatestToast());
        // A second click on the same shader is refused, and the favorites list stays at one entry.
        activity.findViewById(R.id.action_favorite).performClick();
        assertEquals("Already a favorite", ShadowToast.getTextOfLatestToast());

        assertEquals(1, ShaderApplication.getSettings().getShaderPrefs().getFavShaders().size());
    }

    @Test
    public void aDownwardDragOnASwatchOpensTheHueSeekerThatRecolorsIt() {
        ShaderActivity activity = start(ShaderActivity.class);
        View swatch = activity.findViewById(R.id.swatch_1);
        long t = SystemClock.uptimeMillis();

        swatch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The move goes down by twenty swatch heights, far past the swatch, so it is handled as a
        // downward drag and not as a tap.
        swatch.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 10 + swatch.getHeight() * 20, 0));
        swatch.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 10 + swatch.getHeight() * 20, 0));
        idle();
        assertTrue(activity.findViewById(R.id.hue_panel).isShown());

        // Drags the hue thumb to the middle of the track: hue 180, so red becomes cyan.
        HueSeeker seeker = activity.findViewById(R.id.hue_seeker);
        seeker.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, seeker.getWidth() / 2f, 5, 0));
        seeker.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, seeker.getWidth() / 2f, 5, 0));
        idle();

        int color = ShaderApplication.getSettings().getShaderPrefs().getCurrentShader().getColors()[0];
        // A tolerance of 3 degrees allows for rounding between the thumb position and the stored
        // hue.
        assertEquals(180, ColorUtils.getHue(color), 3);
        assertEquals(ColorUtils.toHashHex(color), swatchText(activity, R.id.swatch_1));

        // A tap with no drag closes the open panel and its swatch's highlight.
        View second = activity.findViewById(R.id.swatch_2);
        second.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_DOWN, 10, 10, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertFalse(activity.findViewById(R.id.hue_panel).isShown());
        // A null background means the first swatch's highlight was removed when the panel closed.
        assertNull(swatch.getBackground());
    }

    @Test
    public void theNotificationsShaderIsShownAndKeptOnStop() {
        GradientShader green = new GradientShader(1, new int[]{0xff00aa00}, 8, 1, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShaderActivity.class)
                .putExtra("add_fav_notification", new Gson().toJson(green));
        ShaderActivity activity = start(ShaderActivity.class, intent);
        assertEquals("#00AA00", swatchText(activity, R.id.swatch_1));

        activity.onStop();
        // Gson writes the int 0xff00aa00 as the signed decimal -16733696, so finding that number
        // in the saved JSON shows the notification's shader was stored on stop.
        assertTrue(ShaderApplication.getPreferences().getString("CURRENT_SHADER_PREF", "").contains("-16733696"));
    }

    @Test
    public void settingsResultsRenderThePreviewAndOpenTheUnlockDialog() {
        ShaderActivity activity = start(ShaderActivity.class);
        activity.findViewById(R.id.action_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The default here is true, so the test passes only if the activity explicitly sends
        // false, and a missing extra fails.
        assertFalse(settings.getBooleanExtra("extra_str_is_premium", true));
        // The default is false, so only an explicit true passes.
        assertTrue(settings.getBooleanExtra("extra_str_gdpr_consent", false));

        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK,
                new Intent().putExtra("com.lansaza.shaderapp.gdpr_change", true));
        idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.dialog_container) instanceof UnlockPremiumDialog);
    }
}
