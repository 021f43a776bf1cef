/*
 * Tests the favourites screen the way a user reaches it. mainScreen stores the given favourites
 * and builds ShaderActivity; favoritesScreen clicks that screen's Favorites button and builds
 * FavoritesActivity from the intent the click recorded. The grid, emptyText, item, longPress and
 * hexRow helpers then reach into the view pager's fragments and the "gradient_info" dialog
 * fragment. Preferences and the GradientShaderRegistry singleton are shared between the two
 * screens, so mainScreen must run before any screen is built, and a test resumes the main
 * controller itself once FavoritesActivity finishes.
 */
package com.lansaza.shaderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lansaza.shaderapp.activity.FavoritesActivity;
import com.lansaza.shaderapp.dialog.GradientInfoDialog;
import com.lansaza.shaderapp.model.GradientShader;
import com.lansaza.shaderapp.model.GradientShaderRegistry;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Calls introShown, idle, start and newProcess unqualified, so they come from AppTest.
 */
public class FavoritesTest extends AppTest {

    /**
     * Both constants must keep these colours, since the tests compare shaders by toString and
     * expect THREE's hex rows to read #4422AA, #22CCAA and #FFEE00.
     */
    private static final GradientShader TWO = new GradientShader(0, new int[]{0xFF112233, 0xFFEE8844}, 2, 1, false);
    private static final GradientShader THREE = new GradientShader(1, new int[]{0xFF4422AA, 0xFF22CCAA, 0xFFFFEE00}, 8, 2, false);

    /** The user's favourites as stored, then the main screen; kept as a controller so it can stop and resume. */
    private static ActivityController<ShaderActivity> mainScreen(boolean tutorialNeeded, GradientShader... favorites) {
        // Without this call the main screen opens the intro instead of itself, as
        // ScreensTest.intro relies on.
        introShown();
        // commit writes the flag at once, before any screen reads it;
        // tutorialShowsOnTheFirstVisitOnly passes true and every other test passes false.
        ShaderApplication.getPreferences().edit().putBoolean("pref_tut_needed_fav", tutorialNeeded).commit();
        // The settings load the stored favourites into the registry first.
        ShaderApplication.getSettings();
        // Each constant is added as a new GradientShader built from it, so the static TWO and
        // THREE are never the objects the screens hold.
        for (GradientShader shader : favorites)
            GradientShaderRegistry.getInstance().getUserShaders().add(new GradientShader(shader));
        // Stores the user shaders so getFavShaders and a process started by newProcess see them;
        // the order given here becomes the grid's order, so position 1 is THREE.
        ShaderApplication.getSettings().getShaderPrefs().saveFavorites();
        // setup drives the activity through create, start and resume; the controller is returned
        // so that a test can restart the main screen after favourites finishes.
        ActivityController<ShaderActivity> main = Robolectric.buildActivity(ShaderActivity.class).setup();
        idle();
        return main;
    }

    /** FavoritesActivity as the main screen's Favorites button opens it, kept as a controller. */
    private static ActivityController<FavoritesActivity> favoritesScreen(ActivityController<ShaderActivity> main) {
        // performClick only records the intent in the shadow, because Robolectric starts no
        // activity by itself. The test therefore pauses and stops the main screen as the system
        // would, then builds the next screen from that intent.
        main.get().findViewById(R.id.action_favorites).performClick();
        main.pause().stop();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Fails the test if the button opened any screen other than FavoritesActivity.
        assertEquals(FavoritesActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup();
        idle();
        // Started from the main screen, so it is not the root of its task.
        shadowOf(favorites.get()).setIsTaskRoot(false);
        return favorites;
    }

    /**
     * Use favoritesScreen instead when a test must stop, save or reconfigure the screen.
     */
    private static FavoritesActivity openFavorites(ActivityController<ShaderActivity> main) {
        return favoritesScreen(main).get();
    }

    /** The grid of one tab, laid out. */
    private static RecyclerView grid(FavoritesActivity activity, int page) {
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form,
        // with page 0 as My Favorites and page 1 as In-Built. A page whose fragment or view is
        // gone gives a NullPointerException here.
        View view = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView();
        return view.findViewById(R.id.favorites_recyclerview);
    }

    private static View emptyText(FavoritesActivity activity) {
        // The empty text is reached through the favourites grid's parent, so it must stay a
        // sibling of that grid in page 0's layout.
        return ((View) grid(activity, 0).getParent()).findViewById(R.id.no_fav_textview);
    }

    private static View item(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, so only
        // positions on screen can be used.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static GradientInfoDialog longPress(FavoritesActivity activity, int page, int position) {
        // performLongClick returns true only if a listener consumed the press. idle runs before
        // the lookup because a committed fragment transaction runs later, and the dialog is found
        // under its tag only after that.
        assertTrue(item(grid(activity, page), position).performLongClick());
        idle();
        return (GradientInfoDialog) activity.getSupportFragmentManager().findFragmentByTag("gradient_info");
    }

    private static String hexRow(GradientInfoDialog dialog, int id) {
        // Each hex row is a group whose second child holds the hex text.
        return ((TextView) ((ViewGroup) dialog.getView().findViewById(id)).getChildAt(1)).getText().toString();
    }

    @Test
    public void opensWithTheEmptyTextAndThePresets() {
        // With no favourites stored, page 0 is current and empty, and the empty text shows.
        FavoritesActivity activity = openFavorites(mainScreen(false));

        SmartTabLayout tabs = activity.findViewById(R.id.viewpagertab);
        assertEquals("My Favorites", ((TextView) tabs.getTabAt(0)).getText().toString());
        assertEquals("In-Built", ((TextView) tabs.getTabAt(1)).getText().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(0, grid(activity, 0).getAdapter().getItemCount());
        assertTrue(emptyText(activity).isShown());
        RecyclerView presets = grid(activity, 1);
        assertEquals(GradientShaderRegistry.getInstance().getPresetShaders().size(), presets.getAdapter().getItemCount());
        // The presets grid already has laid-out children while page 1 is off screen, because a
        // ViewPager builds the page next to the current one by default.
        assertTrue(presets.getChildCount() > 0);
    }

    @Test
    public void tapMakesTheShaderTheMainScreensGradient() {
        ActivityController<ShaderActivity> main = mainScreen(false, TWO, THREE);
        FavoritesActivity activity = openFavorites(main);
        assertFalse(emptyText(activity).isShown());
        // Both stored favourites are laid out, so position 1 (THREE) has a view holder.
        assertEquals(2, grid(activity, 0).getChildCount());

        item(grid(activity, 0), 1).performClick();
        // Tapping a shader finishes favourites, and nothing resumes the main screen, so the test
        // restarts and resumes it the way the system would on return.
        assertTrue(activity.isFinishing());
        main.restart().start().resume();
        idle();

        GradientShader current = ShaderApplication.getSettings().getShaderPrefs().getCurrentShader();
        assertEquals(THREE.toString(), current.toString());
        // The main screen's swatches show THREE's colours, so the tap must have made it the
        // current shader.
        String[] hexes = {"#4422AA", "#22CCAA", "#FFEE00"};
        int[] swatches = {R.id.swatch_1, R.id.swatch_2, R.id.swatch_3};
        for (int i = 0; i < 3; i++)
            assertEquals(hexes[i], ((TextView) ((ViewGroup) main.get().findViewById(swatches[i])).getChildAt(1)).getText().toString());
    }

    @Test
    public void longPressShowsTheInfoWithItsHexRows() {
        FavoritesActivity activity = openFavorites(mainScreen(false, TWO, THREE));

        // Position 1 is THREE, shown with the index "2", one above its position.
        GradientInfoDialog dialog = longPress(activity, 0, 1);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("2", ((TextView) dialog.getView().findViewById(R.id.gradient_full_info_index)).getText().toString());
        assertEquals("#4422AA", hexRow(dialog, R.id.gradient_full_info_hex1));
        assertEquals("#22CCAA", hexRow(dialog, R.id.gradient_full_info_hex2));
        assertEquals("#FFEE00", hexRow(dialog, R.id.gradient_full_info_hex3));
        assertTrue(dialog.getView().findViewById(R.id.gradient_full_info_remove).isShown());
        // A tap on the dialog's root view closes it, so its fragment is gone once the transaction
        // has run.
        dialog.getView().performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("gradient_info"));

        // A preset shows its text but no remove button.
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        dialog = longPress(activity, 1, 5);
        GradientShader preset = GradientShaderRegistry.getInstance().getPresetShaders().get(5);
        assertEquals(preset.getFullDescription(),
                ((TextView) dialog.getView().findViewById(R.id.gradient_full_info_css)).getText().toString());
        assertFalse(dialog.getView().findViewById(R.id.gradient_full_info_remove).isShown());
    }

    @Test
    public void infoTextsCopyToTheClipboard() {
        FavoritesActivity activity = openFavorites(mainScreen(false, TWO, THREE));
        GradientInfoDialog dialog = longPress(activity, 0, 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // A tap on a hex row copies its text to the clipboard and shows "<hex> copied to
        // clipboard".
        dialog.getView().findViewById(R.id.gradient_full_info_hex2).performClick();
        assertEquals("#22CCAA", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("#22CCAA copied to clipboard", ShadowToast.getTextOfLatestToast());

        // The description row copies THREE's full description, replacing the earlier clip.
        dialog.getView().findViewById(R.id.gradient_full_info_css).performClick();
        assertEquals(THREE.getFullDescription(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void removeTakesOutTheFavouriteUntilTheEmptyText() {
        FavoritesActivity activity = openFavorites(mainScreen(false, TWO, THREE));

        // Removing position 0 (TWO) closes the dialog and leaves only THREE, both in the stored
        // list and in the grid. The next removal again uses position 0, which is then THREE.
        longPress(activity, 0, 0).getView().findViewById(R.id.gradient_full_info_remove).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("gradient_info"));
        List<GradientShader> stored = ShaderApplication.getSettings().getShaderPrefs().getFavShaders();
        assertEquals(1, stored.size());
        assertEquals(THREE.toString(), stored.get(0).toString());
        assertEquals(1, grid(activity, 0).getChildCount());
        assertFalse(emptyText(activity).isShown());

        longPress(activity, 0, 0).getView().findViewById(R.id.gradient_full_info_remove).performClick();
        idle();
        assertEquals(0, ShaderApplication.getSettings().getShaderPrefs().getFavShaders().size());
        assertEquals(0, grid(activity, 0).getChildCount());
        // Only when the last favourite is removed does the empty text appear.
        assertTrue(emptyText(activity).isShown());
    }

    @Test
    public void tutorialShowsOnTheFirstVisitOnly() {
        ActivityController<ShaderActivity> main = mainScreen(true, TWO);
        FavoritesActivity activity = openFavorites(main);
        // Moves the main looper's clock a second on, so work posted with a delay has run before
        // the overlay is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View overlay = decor.getChildAt(decor.getChildCount() - 1);
        // The tutorial overlay is added as a second, last child of the decor view, and it switches
        // the pager to the presets page.
        assertEquals(2, decor.getChildCount());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(overlay.isShown());
        assertEquals(1f, overlay.getAlpha(), 0f);
        ViewGroup texts = (ViewGroup) ((ViewGroup) overlay).getChildAt(0);
        assertEquals("Gradient Info", ((TextView) texts.getChildAt(0)).getText().toString());

        // A touch outside the circle closes it.
        long now = SystemClock.uptimeMillis();
        // The DOWN event is sent at 10 px from the top-right corner, outside the circle. The
        // overlay is removed and pref_tut_needed_fav is stored as false, so the default of true in
        // getBoolean cannot pass the check by itself.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, decor.getWidth() - 10, 10, 0));
        assertEquals(1, decor.getChildCount());
        assertFalse(ShaderApplication.getPreferences().getBoolean("pref_tut_needed_fav", true));

        // On the second visit the stored flag is false, so no overlay is added and the pager stays
        // on page 0.
        activity.onBackPressed();
        main.restart().start().resume();
        activity = openFavorites(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ((ViewGroup) activity.getWindow().getDecorView()).getChildCount());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void upAndBackLeadToTheMainScreen() {
        ActivityController<ShaderActivity> main = mainScreen(false);
        FavoritesActivity activity = openFavorites(main);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's up arrow is its ImageButton child; clicking it finishes favourites.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        assertTrue(activity.isFinishing());

        // Back from a FavoritesActivity that is the root of its task starts the main screen.
        main.restart().start().resume();
        activity = openFavorites(main);
        // As the root of its task, favourites has no main screen beneath it, so Back must start
        // ShaderActivity as well as finish.
        shadowOf(activity).setIsTaskRoot(true);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(ShaderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRestoredProcessShowsTheStoredFavouritesAndTheOpenInfo() throws Exception {
        // The info dialog for THREE is open when the state is saved, so the restored screen must
        // rebuild it.
        ActivityController<FavoritesActivity> controller = favoritesScreen(mainScreen(false, TWO, THREE));
        longPress(controller.get(), 0, 1);
        Bundle state = new Bundle();
        // Pause, stop, save and destroy follow the order in which Android tears down a screen
        // before it ends the process.
        controller.pause().stop().saveInstanceState(state).destroy();

        // Android ends the process; the new one runs the Application before it restores the screen.
        newProcess();
        // Reuses the first intent with the saved Bundle. The grid must then fill from the stored
        // favourites, and the dialog fragment must come back with THREE's hex rows.
        FavoritesActivity restored = Robolectric.buildActivity(FavoritesActivity.class, controller.getIntent())
                .setup(state).get();
        idle();

        assertEquals(2, grid(restored, 0).getAdapter().getItemCount());
        assertFalse(emptyText(restored).isShown());
        GradientInfoDialog dialog = (GradientInfoDialog) restored.getSupportFragmentManager().findFragmentByTag("gradient_info");
        assertEquals("#FFEE00", hexRow(dialog, R.id.gradient_full_info_hex3));
    }

    @Test
    public void aTurnToLandscapeShowsFiveColumnsAndKeepsTheInfosRemove() {
        ActivityController<FavoritesActivity> controller = favoritesScreen(mainScreen(false, TWO, THREE));
        GradientInfoDialog dialog = longPress(controller.get(), 0, 0);

        // The "+land" qualifier changes the resource configuration, and configurationChange then
        // recreates the activity for it.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle();

        // In landscape the grid has five columns.
        assertEquals(5, ((GridLayoutManager) grid(controller.get(), 0).getLayoutManager()).getSpanCount());
        // The remove button of the dialog opened before the turn still works: it takes out TWO and
        // leaves one favourite, both stored and in the new grid.
        dialog.getView().findViewById(R.id.gradient_full_info_remove).performClick();
        idle();
        assertEquals(1, ShaderApplication.getSettings().getShaderPrefs().getFavShaders().size());
        assertEquals(1, grid(controller.get(), 0).getAdapter().getItemCount());
    }
}
