/*
 * Tests the settings, gradient defaults, colour picker and intro screens. A screen is opened
 * either through the main screen's button, which sends a user who is not premium, or with a
 * hand-built intent from premium. Settings and defaults are checked in preferences only after
 * controller.pause().stop(), since those values are stored on stop. picker opens the colour picker
 * on a premium user's first default colour. settle steps the intro's ViewPager by hand, because no
 * frames are drawn.
 */
package com.lansaza.shaderapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.lansaza.shaderapp.activity.GradientDefaultsActivity;
import com.lansaza.shaderapp.activity.IntroActivity;
import com.lansaza.shaderapp.activity.SettingsActivity;
import com.lansaza.shaderapp.custom.ColorPickerDialog;
import com.lansaza.shaderapp.model.GradientShader;
import com.lansaza.shaderapp.utils.ColorUtils;
import com.lansaza.shaderapp.utils.ScreenMetrics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Settings, gradient defaults, the colour picker and the intro, each opened as the app opens it.
 */
public class ScreensTest extends AppTest {

    /**
     * The first stored default colour; picker opens on it, and the picker tests compare against
     * it.
     */
    private static final int FIRST_DEFAULT = 0xff51077a; // 81, 7, 122

    // Helpers

    private static SharedPreferences prefs() {
        // The app's shared preferences, read back to check what a screen stored.
        return ShaderApplication.getPreferences();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen that the main screen's button opens, started from the intent the button sent. */
    private static <T extends Activity> T fromMain(int button, Class<T> type) {
        // Without introShown, the main screen opens the intro and not the screen the button asks
        // for.
        introShown();
        start(ShaderActivity.class).findViewById(button).performClick();
        return next(type);
    }

    /** As AppTest.start, keeping the controller so that a test can stop the screen. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume, and the controller is kept so a
        // test can pause and stop it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** As fromMain, keeping the controller. */
    private static <T extends Activity> ActivityController<T> openFromMain(int button, Class<T> type) {
        introShown();
        start(ShaderActivity.class).findViewById(button).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails the test if the button opened a screen other than the expected type.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The intent ShaderActivity sends for a premium user. */
    private static Intent premium(Class<? extends Activity> type) {
        // Sets both extras, so the screen opens as for a premium user, who may use the custom size
        // and change the defaults.
        return new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("extra_str_is_premium", true).putExtra("extra_str_gdpr_consent", false);
    }

    /** Taps a custom size field and enters the value in the dialog it opens. */
    private static Dialog typeSize(Activity settings, int field, String value) {
        // The tapped field opens an input dialog. The text is set, then OK is pressed. The dialog
        // is returned so a test can check whether bad input kept it open.
        settings.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input_edittext)).setText(value);
        dialog.findViewById(R.id.dialog_input_ok).performClick();
        return dialog;
    }

    /** The colour picker of a premium user's first default colour. */
    private static ColorPickerDialog picker() {
        // Premium is needed because a free user's swatches are disabled. Child 0 is the first
        // default colour, FIRST_DEFAULT unless a test stored others.
        GradientDefaultsActivity defaults = start(GradientDefaultsActivity.class, premium(GradientDefaultsActivity.class));
        ((ViewGroup) defaults.findViewById(R.id.color_default_colors_container)).getChildAt(0).performClick();
        idle();
        return (ColorPickerDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The value label beside a seeker: the second child of the seeker's row. */
    private static String label(Dialog dialog, int seeker) {
        return ((TextView) ((ViewGroup) dialog.findViewById(seeker).getParent()).getChildAt(1)).getText().toString();
    }

    private static int background(View view) {
        // The cast fails if the view's background is not a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void touch(View view, int action, float x) {
        // The event is placed at the view's vertical centre and at the given x, so x alone picks a
        // seeker's position. It is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void enterHex(Dialog picker, String hex) {
        ((EditText) picker.findViewById(R.id.color_dialog_value_edittext)).setText(hex);
        // The done icon applies the hex field's text to the picker.
        picker.findViewById(R.id.hex_edit_done).performClick();
    }

    private static IntroActivity intro() {
        // introShown is not called, so the main screen starts the intro, and next returns that
        // screen.
        start(ShaderActivity.class);
        return next(IntroActivity.class);
    }

    /**
     * Lets a page change settle. The pager scrolls in the frames it draws, which the host does not
     * draw, so the two frames' computeScroll (the last step, then the end of the scroll) are
     * called here.
     */
    private static void settle(IntroActivity intro) {
        // Two rounds are run, each moving the clock a second, longer than a page scroll takes.
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            ((ViewPager) intro.findViewById(R.id.intro_viewpager)).computeScroll();
        }
        idle();
    }

    private static View page(IntroActivity intro, int position) {
        ViewPager pager = intro.findViewById(R.id.intro_viewpager);
        // Returns null once the pager has dropped the page's view.
        return ((IntroActivity.IntroPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static int dotTint(IntroActivity intro, int dot) {
        ViewGroup dots = intro.findViewById(R.id.intro_paging_dots_container);
        // A dot shows its state through its background tint.
        return dots.getChildAt(dot).getBackgroundTintList().getDefaultColor();
    }

    // Settings

    @Test
    public void settingsShowsVersionAndTheWideSizeLabel() {
        SettingsActivity settings = fromMain(R.id.action_settings, SettingsActivity.class);
        // With the default Wide mode, the label names the desired size, not the screen size.
        ScreenMetrics metrics = ScreenMetrics.getInstance(settings);

        assertEquals("Shader v1.1.3", text(settings, R.id.about_version));
        assertTrue(((RadioButton) settings.findViewById(R.id.settings_radio_wide)).isChecked());
        assertEquals("Wide | " + metrics.getDesiredWidth() + "x" + metrics.getDesiredHeight(),
                text(settings, R.id.settings_custom_size_subtitle));
    }

    @Test
    public void settingsSwitchesAreKeptOnStop() {
        ActivityController<SettingsActivity> controller = openFromMain(R.id.action_settings, SettingsActivity.class);
        // Each row toggles its switch. The values are in preferences only after stop, which is why
        // the check comes after pause().stop().
        controller.get().findViewById(R.id.parallex_pref_view).performClick();
        controller.get().findViewById(R.id.fav_set_walls_pref_view).performClick();
        controller.pause().stop();

        assertTrue(prefs().getBoolean("pref_parallex", false));
        assertTrue(prefs().getBoolean("pref_fav_set_walls", false));
    }

    @Test
    public void sizeModeRadioIsKeptOnStopAndNamedInTheLabel() {
        ActivityController<SettingsActivity> controller = openFromMain(R.id.action_settings, SettingsActivity.class);
        SettingsActivity settings = controller.get();
        // Portrait names the screen's own size. It is stored as 0, against 1 for Wide and 2 for
        // Custom, as the other size tests show.
        settings.findViewById(R.id.settings_radio_portrait).performClick();
        ScreenMetrics metrics = ScreenMetrics.getInstance(settings);

        assertEquals("Portrait | " + metrics.getScreenWidth() + "x" + metrics.getScreenHeight(),
                text(settings, R.id.settings_custom_size_subtitle));
        controller.pause().stop();
        assertEquals(0, prefs().getInt("pref_custom_size_screen", -1));
    }

    @Test
    public void customSizeIsOnlyForPremiumUsers() {
        // A stored custom mode is shown as Wide to a user who is not premium.
        prefs().edit().putInt("pref_custom_size_screen", 2).commit();
        SettingsActivity settings = fromMain(R.id.action_settings, SettingsActivity.class);
        RadioGroup modes = settings.findViewById(R.id.settings_radiogroup);
        assertEquals(R.id.settings_radio_wide, modes.getCheckedRadioButtonId());
        // The custom width field is disabled while Wide is checked.
        assertFalse(settings.findViewById(R.id.custom_w_edittext).isEnabled());

        // For a free user, Custom is refused with a toast, the radio returns to Wide, and the
        // stored mode stays 1.
        settings.findViewById(R.id.settings_radio_custom).performClick();

        assertEquals("Available to Only Premium Users", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.settings_radio_wide, modes.getCheckedRadioButtonId());
        assertEquals(1, ShaderApplication.getSettings().getScreenPrefs().getSizeScreen());
    }

    @Test
    public void premiumUserTypesACustomSize() {
        ActivityController<SettingsActivity> controller = open(SettingsActivity.class, premium(SettingsActivity.class));
        SettingsActivity settings = controller.get();
        // Choosing Custom enables the size fields for a premium user.
        settings.findViewById(R.id.settings_radio_custom).performClick();
        assertTrue(settings.findViewById(R.id.custom_w_edittext).isEnabled());

        // A valid value closes the dialog and fills the field, so both dialogs are already closed
        // when checked.
        Dialog width = typeSize(settings, R.id.custom_w_edittext, "1080");
        assertEquals("Custom width", text(width, R.id.dialog_input_title));
        assertFalse(width.isShowing());
        assertFalse(typeSize(settings, R.id.custom_h_edittext, "1920").isShowing());

        assertEquals("1080", text(settings, R.id.custom_w_edittext));
        assertEquals("1920", text(settings, R.id.custom_h_edittext));
        assertEquals("Custom | 1080x1920", text(settings, R.id.settings_custom_size_subtitle));
        // Mode 2 and both sizes are stored on stop.
        controller.pause().stop();
        assertEquals(2, prefs().getInt("pref_custom_size_screen", -1));
        assertEquals(1080, prefs().getInt("pref_custom_W", -1));
        assertEquals(1920, prefs().getInt("pref_custom_H", -1));
    }

    @Test
    public void emptyCustomSizeKeepsTheDialogOpen() {
        SettingsActivity settings = start(SettingsActivity.class, premium(SettingsActivity.class));
        settings.findViewById(R.id.settings_radio_custom).performClick();

        // Empty input leaves the dialog open with no error, and the width stays at 2160.
        Dialog dialog = typeSize(settings, R.id.custom_w_edittext, "");

        assertTrue(dialog.isShowing());
        assertNull(((EditText) dialog.findViewById(R.id.dialog_input_edittext)).getError());
        assertEquals(2160, ShaderApplication.getSettings().getScreenPrefs().getCustomW());
    }

    @Test
    public void zeroCustomSizeShowsTheInlineError() {
        SettingsActivity settings = start(SettingsActivity.class, premium(SettingsActivity.class));
        settings.findViewById(R.id.settings_radio_custom).performClick();

        // Zero keeps the dialog open with an inline error. The field and the stored height both
        // keep 2160.
        Dialog dialog = typeSize(settings, R.id.custom_h_edittext, "0");

        assertTrue(dialog.isShowing());
        assertEquals("Resolution cannot be 0",
                ((EditText) dialog.findViewById(R.id.dialog_input_edittext)).getError().toString());
        assertEquals("2160", text(settings, R.id.custom_h_edittext));
        assertEquals(2160, ShaderApplication.getSettings().getScreenPrefs().getCustomH());
    }

    @Test
    public void settingsReturnsThePreviewAndConsentChanges() {
        SettingsActivity settings = fromMain(R.id.action_settings, SettingsActivity.class);

        // Changing a preview setting sets RESULT_OK with preview_change, so the main screen can
        // tell the preview needs updating.
        settings.findViewById(R.id.parallex_pref_view).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("com.lansaza.shaderapp.preview_change", false));

        // The click goes to the consent row, the parent of gdpr_consent_pref_view. It finishes
        // settings with gdpr_change in the result.
        View consentRow = (View) settings.findViewById(R.id.gdpr_consent_pref_view).getParent();
        assertTrue(consentRow.isShown());
        consentRow.performClick();
        assertTrue(settings.isFinishing());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("com.lansaza.shaderapp.gdpr_change", false));
    }

    // Gradient defaults

    @Test
    public void defaultsAreLockedForAUserWhoIsNotPremium() {
        GradientDefaultsActivity defaults = fromMain(R.id.action_defaults, GradientDefaultsActivity.class);
        ViewGroup radios = defaults.findViewById(R.id.color_default_radiogroup);
        ViewGroup swatches = defaults.findViewById(R.id.color_default_colors_container);
        ViewGroup hexes = defaults.findViewById(R.id.color_default_colors_hex_container);

        // For a free user the colour-count switch, the radios and the swatches are disabled, while
        // the stored colours still show as swatches and hex text.
        assertFalse(defaults.findViewById(R.id.color_default_color_count_switch).isEnabled());
        String[] stored = {"#51077A", "#9E56C6", "#DEBCF1"};
        for (int i = 0; i < 3; i++) {
            assertFalse(radios.getChildAt(i).isEnabled());
            assertFalse(swatches.getChildAt(i).isEnabled());
            assertEquals(Color.parseColor(stored[i]), background(swatches.getChildAt(i)));
            assertEquals(stored[i], ((TextView) hexes.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void colourCountAndItsAutoSwitchAreKeptOnStop() {
        ActivityController<GradientDefaultsActivity> controller =
                open(GradientDefaultsActivity.class, premium(GradientDefaultsActivity.class));
        GradientDefaultsActivity defaults = controller.get();
        ViewGroup radios = defaults.findViewById(R.id.color_default_radiogroup);
        // Radio i stands for i + 1 colours, so radio 1 checked means two. Radio 2 stays disabled
        // until the auto switch is turned off.
        assertTrue(((RadioButton) radios.getChildAt(1)).isChecked());
        assertFalse(radios.getChildAt(2).isEnabled());

        // The switch click turns the auto colour count off; that is stored as
        // PREF_PREVIEW_COLOR_COUNT false. Picking radio 2 then stores a count of 3.
        defaults.findViewById(R.id.color_default_color_count_switch).performClick();
        assertTrue(radios.getChildAt(2).isEnabled());
        radios.getChildAt(2).performClick();
        controller.pause().stop();

        assertFalse(prefs().getBoolean("PREF_PREVIEW_COLOR_COUNT", true));
        assertEquals(3, prefs().getInt("PREF_DEFAULT_COLOR_COUNT", -1));
    }

    @Test
    public void aPickedColourBecomesADefault() {
        ActivityController<GradientDefaultsActivity> controller =
                open(GradientDefaultsActivity.class, premium(GradientDefaultsActivity.class));
        GradientDefaultsActivity defaults = controller.get();
        // Swatch 1 is the second default colour, so the picked colour must land at index 1 of the
        // stored array.
        View swatch = ((ViewGroup) defaults.findViewById(R.id.color_default_colors_container)).getChildAt(1);
        swatch.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        enterHex(picker, "ff8800");

        // Done closes the picker, paints the swatch, and writes the hex row as #FF8800.
        picker.findViewById(R.id.color_picker_done_imageview).performClick();

        assertFalse(picker.isShowing());
        assertEquals(0xffff8800, background(swatch));
        assertEquals("#FF8800", ((TextView) ((ViewGroup) defaults.findViewById(R.id.color_default_colors_hex_container))
                .getChildAt(1)).getText().toString());
        controller.pause().stop();
        // PREF_DEFAULT_COLORS holds the defaults as a JSON int array.
        assertEquals(0xffff8800, new Gson().fromJson(prefs().getString("PREF_DEFAULT_COLORS", null), int[].class)[1]);
    }

    // Colour picker

    @Test
    public void pickerModeIsKeptInPreferences() {
        ColorPickerDialog picker = picker();
        assertNotNull(picker.findViewById(R.id.red_color_picker_seekbar));

        // The mode text switches RGB to HSV: the RGB seekers leave the layout and the hue seeker
        // appears. The choice is stored, and a newly opened picker starts in HSV.
        picker.findViewById(R.id.rgb_hsv_color_mode_textview).performClick();

        assertNull(picker.findViewById(R.id.red_color_picker_seekbar));
        assertNotNull(picker.findViewById(R.id.hue_seeker));
        assertFalse(prefs().getBoolean("pref_is_rgb_picker", true));
        assertNotNull(picker().findViewById(R.id.hue_seeker));
    }

    @Test
    public void rgbSeekersShowAndSetTheColour() {
        ColorPickerDialog picker = picker();
        // The RGB labels show the channels of FIRST_DEFAULT in decimal, and the hex field shows
        // #51077A.
        assertEquals("81", label(picker, R.id.red_color_picker_seekbar));
        assertEquals("7", label(picker, R.id.green_color_picker_seekbar));
        assertEquals("122", label(picker, R.id.blue_color_picker_seekbar));
        assertEquals("#51077A", text(picker, R.id.color_dialog_value_edittext));

        View red = picker.findViewById(R.id.red_color_picker_seekbar);
        // A touch at the seeker's full width takes red to 255, giving #FF077A in the field and on
        // the values view.
        touch(red, MotionEvent.ACTION_DOWN, red.getWidth());
        touch(red, MotionEvent.ACTION_UP, red.getWidth());

        assertEquals("255", label(picker, R.id.red_color_picker_seekbar));
        assertEquals("#FF077A", text(picker, R.id.color_dialog_value_edittext));
        assertEquals(0xffff077a, background(picker.findViewById(R.id.valuesView)));
    }

    @Test
    public void hsvSeekersShowAndSetTheColour() {
        prefs().edit().putBoolean("pref_is_rgb_picker", false).commit();
        ColorPickerDialog picker = picker();
        float[] hsv = new float[3];
        Color.colorToHSV(FIRST_DEFAULT, hsv);
        // The labels show whole degrees of hue and whole percent of saturation and value,
        // truncated by the casts. For FIRST_DEFAULT the hue is about 278.6, so the label reads
        // 278.
        assertEquals(String.valueOf((int) hsv[0]), label(picker, R.id.hue_seeker));
        assertEquals(String.valueOf((int) (hsv[1] * 100)), label(picker, R.id.saturation_seeker));
        assertEquals(String.valueOf((int) (hsv[2] * 100)), label(picker, R.id.value_seeker));

        // Value dragged to 0: black, and the hue and saturation seekers keep their places.
        touch(picker.findViewById(R.id.value_seeker), MotionEvent.ACTION_DOWN, 0);

        // With value at 0 the colour is black, but the hue label keeps its place instead of
        // falling to 0.
        assertEquals("0", label(picker, R.id.value_seeker));
        assertEquals(String.valueOf((int) hsv[0]), label(picker, R.id.hue_seeker));
        assertEquals("#000000", text(picker, R.id.color_dialog_value_edittext));
    }

    @Test
    public void hsvPickerReturnsAColourWhereItsSeekersStart() {
        // Hue 225 at full saturation and value: no seeker of a new HSV picker moves to show it.
        prefs().edit().putBoolean("pref_is_rgb_picker", false)
                .putString("PREF_DEFAULT_COLORS", "[" + 0xff003fff + ",0,0]").commit();
        ColorPickerDialog picker = picker();

        // Done is tapped without touching a seeker, and the first default must come back
        // unchanged.
        picker.findViewById(R.id.color_picker_done_imageview).performClick();

        assertEquals(0xff003fff, ShaderApplication.getSettings().getColorPrefs().getColors()[0]);
    }

    @Test
    public void hexCodeIsTakenWithoutItsHash() {
        ColorPickerDialog picker = picker();

        // A code without # is accepted and shown with # in upper case. The seekers follow it, with
        // 0x88 read as 136.
        enterHex(picker, "ff8800");

        assertEquals("#FF8800", text(picker, R.id.color_dialog_value_edittext));
        assertEquals("255", label(picker, R.id.red_color_picker_seekbar));
        assertEquals("136", label(picker, R.id.green_color_picker_seekbar));
        assertEquals("0", label(picker, R.id.blue_color_picker_seekbar));
        assertEquals(0xffff8800, background(picker.findViewById(R.id.valuesView)));

        // The keyboard's done key takes a code as the done icon does.
        EditText hex = picker.findViewById(R.id.color_dialog_value_edittext);
        hex.setText("#00ff00");
        // IME_ACTION_DONE on the hex field applies the code as the done icon does.
        hex.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(0xff00ff00, background(picker.findViewById(R.id.valuesView)));
    }

    @Test
    public void wrongHexCodeIsRefusedWithAToast() {
        ColorPickerDialog picker = picker();

        // "red" is not hex and gets the code error; "12345", with five digits, gets the format
        // error instead.
        enterHex(picker, "red");
        assertEquals("Error! Wrong hex-code", ShadowToast.getTextOfLatestToast());
        enterHex(picker, "12345");
        assertEquals("Error! Wrong hex-code format", ShadowToast.getTextOfLatestToast());

        // Neither refused code changes the colour or the seekers.
        assertEquals(FIRST_DEFAULT, background(picker.findViewById(R.id.valuesView)));
        assertEquals("81", label(picker, R.id.red_color_picker_seekbar));
    }

    @Test
    public void randomColourIsShownEverywhere() {
        ColorPickerDialog picker = picker();

        picker.findViewById(R.id.hex_random).performClick();

        int color = background(picker.findViewById(R.id.valuesView));
        assertNotEquals(FIRST_DEFAULT, color);
        // The mask drops alpha before formatting, so 0xffff8800 becomes 0xff8800 and reads
        // "#FF8800".
        assertEquals(String.format("#%06X", color & 0xffffff), text(picker, R.id.color_dialog_value_edittext));
        assertEquals(String.valueOf(Color.red(color)), label(picker, R.id.red_color_picker_seekbar));
        assertEquals(String.valueOf(Color.blue(color)), label(picker, R.id.blue_color_picker_seekbar));
    }

    @Test
    public void shadeSwatchesVarySaturationThenHue() {
        ColorPickerDialog picker = picker();
        ViewGroup shades = picker.findViewById(R.id.color_picker_shades_container);
        float[] base = new float[3];
        Color.colorToHSV(FIRST_DEFAULT, base);
        float[] hsv = new float[3];

        // SAT: shades of the colour from dark to light.
        double lastLuma = -1;
        // In SAT mode every swatch keeps the base hue to within 3 degrees. Their luma, taken with
        // the 0.299, 0.587 and 0.114 weights, must rise from one swatch to the next.
        for (int i = 0; i < shades.getChildCount(); i++) {
            int shade = background(shades.getChildAt(i));
            Color.colorToHSV(shade, hsv);
            assertEquals(base[0], hsv[0], 3);
            double luma = 0.299 * Color.red(shade) + 0.587 * Color.green(shade) + 0.114 * Color.blue(shade);
            assertTrue(luma > lastLuma);
            lastLuma = luma;
        }

        // HUE: the colour in the middle, hues 30 degrees apart around it.
        picker.findViewById(R.id.sat_hue_color_mode_textview).performClick();
        // In HUE mode the swatch at count / 2 holds the base hue, and its neighbours step 30
        // degrees apart with value kept. With five swatches and a base hue of about 278.6, swatch
        // 0 sits near 218.6. Adding 360 before the modulo wraps hues that fall below 0.
        int middle = shades.getChildCount() / 2;
        for (int i = 0; i < shades.getChildCount(); i++) {
            Color.colorToHSV(background(shades.getChildAt(i)), hsv);
            assertEquals((base[0] + 30 * (i - middle) + 360) % 360, hsv[0], 1);
            assertEquals(base[2], hsv[2], 0.01);
        }

        // A tapped swatch becomes the colour.
        int first = background(shades.getChildAt(0));
        // Tapping a swatch makes its colour the picker's colour.
        shades.getChildAt(0).performClick();
        assertEquals(first, background(picker.findViewById(R.id.valuesView)));
    }

    // Intro

    @Test
    public void firstStartWalksTheIntroToTheMainScreen() {
        start(ShaderActivity.class);
        // The intro is built from the intent the main screen sent on a first start.
        ActivityController<IntroActivity> controller = open(IntroActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        IntroActivity intro = controller.get();
        TextView next = intro.findViewById(R.id.intro_next_actionbtn);

        // Eight Next taps move through pages 0 to 7 onto page 8, the last of nine.
        for (int i = 0; i < 8; i++) {
            assertEquals("Next", next.getText().toString());
            // Frames come only as the clock moves on the last page, so that its pulse shows.
            if (i == 7) ShadowChoreographer.setPaused(true);
            next.performClick();
            settle(intro);
        }
        // After this frame the last page is current, and the button reads Finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // the frame that ends the scroll
        assertEquals(8, ((ViewPager) intro.findViewById(R.id.intro_viewpager)).getCurrentItem());
        assertEquals("Finish", next.getText().toString());
        next.performClick();
        // The pulse ends with the intro.
        controller.pause().stop().destroy();
        float scale = next.getScaleX();
        // Two frames: an animation's first frame only sets its start time.
        for (int frame = 0; frame < 2; frame++) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(scale, next.getScaleX(), 0);

        // Finish stores pref_intro_shown and starts the main screen.
        assertTrue(prefs().getBoolean("pref_intro_shown", false));
        assertTrue(intro.isFinishing());
        assertFalse(next(ShaderActivity.class).isFinishing());
    }

    @Test
    public void theFirstPagesColourAnimationEndsWithItsView() {
        // Moving to page 2 puts page 0 two pages away from the current one.
        IntroActivity intro = intro();
        ViewPager pager = intro.findViewById(R.id.intro_viewpager);
        for (int position : new int[]{1, 2}) {
            pager.setCurrentItem(position);
            settle(intro);
        }
        // Frames come only as the clock moves from here on, so that a running animation shows.
        ShadowChoreographer.setPaused(true);
        // One page away the first page is built again, not resumed; two pages away its view is dropped.
        pager.setCurrentItem(1);
        // One frame lets page 0's rebuilt view start its animation before the preview is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ImageView preview = page(intro, 0).findViewById(R.id.intro_preview_imageview);
        // At page 2 the pager drops page 0's view, so the preview held here is detached.
        pager.setCurrentItem(2);
        assertNull(page(intro, 0));
        int color = background(preview);

        settle(intro);
        // A preview colour unchanged after settle means the animation ended when its view was
        // dropped.
        assertEquals(color, background(preview));
    }

    @Test
    public void aHeadingColourIsDimmedOnlyWhenPaleOrVivid() {
        int[] kept = {0xff994d4d, 0xff201010};  // saturation 0.5, and dark
        int[] dimmed = {0xffe6e0e3, 0xffe01030}; // pale, and vivid
        // The kept colours come back unchanged from pickForegroundColor. The dimmed ones come back
        // with a brightness of 0.48, within 0.01.
        for (int color : kept)
            assertEquals(color, ColorUtils.pickForegroundColor(new GradientShader(0, new int[]{color}, 0, 1, false)));
        for (int color : dimmed)
            assertEquals(0.48, ColorUtils.getBrightness(
                    ColorUtils.pickForegroundColor(new GradientShader(0, new int[]{color}, 0, 1, false))), 0.01);
    }

    @Test
    public void introPagesShowTheirGradientsAndTexts() {
        IntroActivity intro = intro();
        // Page 0 has no page heading; it shows the app's own heading and logo instead.
        String[] headings = {null, "Single-Color | Solid", "2-Color | Linear Gradient", "3-Color | Linear Gradient",
                "3-Color | Linear Pattern", "2-Color | Radial Gradient", "3-Color | Radial Gradient",
                "3-Color | Radial Pattern", "3-Color | Sweep Gradient"};
        String[] summaries = {"Most intuitive, elegant and feature packed gradient wallpaper creator app.",
                "Linear Gradient[90°, [#BF9D21], size 1]",
                "Linear Gradient[135°, [#1E28BC, #A955C8], size 1]",
                "Linear Gradient[180°, [#57A3B0, #A06123, #BA3079], size 1]",
                "Linear Pattern[135°, [#AD7925, #9E4F5B, #84222D], size 7]",
                "Radial Gradient[270°, [#1E7480, #D8D2B4], size 1]",
                "Radial Gradient[180°, [#0D1859, #BB2C1F, #FAF03F], size 1]",
                "Radial Pattern[270°, [#581F7B, #1F2249, #7726B2], size 7]",
                "Sweep Gradient[270°, [#487428, #D6B200, #487428], size 1]"};

        for (int i = 0; i < 9; i++) {
            if (i > 0) {
                intro.findViewById(R.id.intro_next_actionbtn).performClick();
                settle(intro);
            }
            View page = page(intro, i);
            TextView summary = page.findViewById(R.id.intro_gradient_info_summary);
            assertEquals(summaries[i], summary.getText().toString());
            ImageView preview = page.findViewById(R.id.intro_preview_imageview);
            if (i == 0) {
                assertEquals("Create Colorful Gradients and Patterns.",
                        ((TextView) page.findViewById(R.id.intro_gradient_info_heading)).getText().toString());
                assertTrue(page.findViewById(R.id.intro_logo_imageview).isShown());
            } else {
                assertEquals(headings[i], ((TextView) page.findViewById(R.id.intro_page_heading)).getText().toString());
                // The preview bitmap is as wide as its ImageView.
                assertEquals(preview.getWidth(), ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
                // Splitting on # gives one more part than there are colours. "Linear
                // Gradient[135°, [#1E28BC, #A955C8], size 1]" splits into 3 parts, so 2 colours,
                // and the third hex row is gone.
                int colors = summaries[i].split("#").length - 1;
                assertEquals(colors > 2 ? View.VISIBLE : View.GONE,
                        page.findViewById(R.id.intro_gradient_info_hex3).getVisibility());
                // The first hex row shows the first # and the six characters after it, such as
                // #1E28BC.
                assertEquals(summaries[i].substring(summaries[i].indexOf('#'), summaries[i].indexOf('#') + 7),
                        ((TextView) ((ViewGroup) page.findViewById(R.id.intro_gradient_info_hex1)).getChildAt(1))
                                .getText().toString());
            }
        }
    }

    @Test
    public void dotsFollowThePages() {
        IntroActivity intro = intro();
        // One dot is shown per intro page.
        assertEquals(9, ((ViewGroup) intro.findViewById(R.id.intro_paging_dots_container)).getChildCount());
        int current = intro.getColor(R.color.black_30_alpha_75);
        assertEquals(current, dotTint(intro, 0));

        intro.findViewById(R.id.intro_next_actionbtn).performClick();
        settle(intro);

        // After a page change, the current dot takes black_30_alpha_75 and the others go back to
        // white_alpha_85.
        assertEquals(current, dotTint(intro, 1));
        assertEquals(intro.getColor(R.color.white_alpha_85), dotTint(intro, 0));
    }
}
