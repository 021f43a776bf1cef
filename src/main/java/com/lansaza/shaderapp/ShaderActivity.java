/*
 * Opens the intro and finishes until the intro has been shown; otherwise it builds the main screen
 * around the current shader held in AppPreferences' ShaderPrefs. Every action reads or replaces
 * that shared shader. showShader redraws the swatches and the preview from it on resume, after a
 * shuffle, after a swatch colour change and after a settings result, and onStop saves it. Billing
 * callbacks set isPremium, which decides the ad ticks, the generation and the extras other screens
 * receive. The auto wallpaper is one JobScheduler job under a fixed id, scheduled or cancelled
 * when its dialog closes with Done.
 */
package com.lansaza.shaderapp;

import android.app.WallpaperManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.lansaza.shaderapp.activity.FavoritesActivity;
import com.lansaza.shaderapp.activity.GradientDefaultsActivity;
import com.lansaza.shaderapp.activity.IntroActivity;
import com.lansaza.shaderapp.activity.MySubscriptionActivity;
import com.lansaza.shaderapp.activity.SettingsActivity;
import com.lansaza.shaderapp.ads.InterstitialAdManager;
import com.lansaza.shaderapp.billing.BillingManager;
import com.lansaza.shaderapp.billing.Security;
import com.lansaza.shaderapp.controller.HuePanel;
import com.lansaza.shaderapp.dialog.AutoWallDialogFragment;
import com.lansaza.shaderapp.dialog.OptionDialogFragment;
import com.lansaza.shaderapp.dialog.UnlockPremiumDialog;
import com.lansaza.shaderapp.model.GradientShader;
import com.lansaza.shaderapp.model.GradientShaderRegistry;
import com.lansaza.shaderapp.service.WallpaperJobService;
import com.lansaza.shaderapp.utils.AppPreferences;
import com.lansaza.shaderapp.utils.ColorUtils;
import com.lansaza.shaderapp.utils.GradientBitmapTask;
import com.lansaza.shaderapp.utils.GradientRenderer;
import com.lansaza.shaderapp.utils.ImageSaveTask;
import com.lansaza.shaderapp.utils.Randomizer;
import com.lansaza.shaderapp.utils.ScreenMetrics;
import com.lansaza.shaderapp.utils.WallpaperTask;

import java.util.List;

/**
 * Launcher and main screen: the current gradient's preview and swatches, and the actions on it.
 */
public class ShaderActivity extends AppCompatActivity implements BillingManager.BillingListener, HuePanel.SwatchListener {
    /**
     * Static: written in onWindowFocusChanged on API 28 and up, and read by hideSystemUi. It stays
     * false before the first focus gain and on older versions.
     */
    public static boolean hasDisplayCutout;

    /**
     * Scheduling under the same id replaces any pending run, and cancel finds the job by this id,
     * so at most one auto wallpaper run is pending.
     */
    public static final int AUTO_WALLPAPER_JOB_ID = 707;
    private static final int REQUEST_SETTINGS = 1;
    /**
     * The interval options of dialog_options_auto_wallpaper, in their order: 15 minutes, 1 hour,
     * 6 hours and 1 day.
     */
    private static final long[] INTERVALS = {15 * 60000L, 60 * 60000L, 6 * 60 * 60000L, 24 * 60 * 60000L};

    private ImageView preview;
    private ViewGroup[] swatches;
    private HuePanel huePanel;
    private View premiumButton;

    private BillingManager billingManager;
    /**
     * False until onPurchaseHandled reports a purchase, so until billing answers the user is
     * handled as not premium.
     */
    private boolean isPremium;

    public static void hideSystemUi(Window window) {
        // Immersive sticky hides the navigation bar; the status bar is also hidden only when there
        // is no display cutout.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | (hasDisplayCutout ? 0 : View.SYSTEM_UI_FLAG_FULLSCREEN));
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied and no toast shows.
        if (clipboard == null) return;
        // The text serves as both the clip's label and its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        Toast.makeText(context, text + " copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs WallpaperJobService under jobId once the delay has passed; the service schedules the
     * next run itself.
     */
    public static void scheduleJob(Context context, int jobId, long millis) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) return;
        // Only a minimum latency is set, so this is a single run no earlier than millis from now,
        // not a periodic job. A null scheduler schedules nothing.
        scheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context, WallpaperJobService.class))
                .setMinimumLatency(millis)
                .build());
    }

    public static long intervalToMillis(int index) {
        // The index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
        return INTERVALS[index];
    }

    public void refreshAds() {
        if (!isPremium) InterstitialAdManager.getInstance(this).reset();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so on the first start no views and no BillingManager are
        // made; the activity only starts the intro and finishes.
        if (!ShaderApplication.getSettings().isIntroShown()) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }
        Security.checkApkIntegrity(this);
        setContentView(R.layout.activity_shader);

        preview = findViewById(R.id.shader_preview);
        // There are exactly three swatches: showShader hides those past the shader's colour count,
        // and no colour beyond the third is shown.
        swatches = new ViewGroup[]{findViewById(R.id.swatch_1), findViewById(R.id.swatch_2), findViewById(R.id.swatch_3)};
        premiumButton = findViewById(R.id.action_premium);
        // HuePanel is the touch listener of every swatch and reports colour changes back through
        // the SwatchListener methods below.
        huePanel = new HuePanel(findViewById(R.id.hue_panel), swatches);
        huePanel.setListener(this);
        for (ViewGroup swatch : swatches) swatch.setOnTouchListener(huePanel);
        setListeners();

        // Made after premiumButton is found, since onPurchaseHandled sets that button's
        // visibility.
        billingManager = new BillingManager(this, this);
        // Only makes the notification's shader current; onResume, which follows, draws it.
        showNotificationShader(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a later getIntent returns this one rather than the launch
        // intent.
        setIntent(intent);
        showNotificationShader(intent);
    }

    private void showNotificationShader(Intent intent) {
        // The extra holds a GradientShader as JSON, under the key that the add to favourites
        // action of the wallpaper notification fills.
        if (intent == null || !intent.hasExtra("add_fav_notification")) return;
        GradientShader shader = new Gson().fromJson(intent.getStringExtra("add_fav_notification"), GradientShader.class);
        shaderPrefs().setCurrentShader(shader);
    }

    private void setListeners() {
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                huePanel.setOpen(false, null);
            }
        });
        findViewById(R.id.action_shuffle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored randomizer belongs to the auto wallpaper; here the colour count follows
                // the Gradient defaults switch.
                Randomizer randomizer = new Randomizer.RandomizerBuilder()
                        .setRandomizeColorCount(ShaderApplication.getSettings().getColorPrefs().isPreviewColorCount())
                        .setRandomizeDirection(true).setRandomizeGradientType(true).build();
                // The new shader is generated from the current one and the colour preferences,
                // with isPremium passed through, and it replaces the current one.
                shaderPrefs().setCurrentShader(GradientRenderer.generateShader(shaderPrefs().getCurrentShader(),
                        randomizer, ShaderApplication.getSettings().getColorPrefs(), isPremium));
                showShader();
                // A shuffle records ad ticks only for a user who is not premium.
                if (!isPremium) InterstitialAdManager.getInstance(ShaderActivity.this).recordTick(5);
            }
        });
        findViewById(R.id.action_set_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWallpaper();
            }
        });
        findViewById(R.id.action_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved at wallpaper size from targetWidth and targetHeight, not at preview size;
                // a null path in the callback means the save failed.
                new ImageSaveTask(targetWidth(), targetHeight(), shaderPrefs().getCurrentShader(), new ImageSaveTask.PathCallback() {
                    @Override
                    public void onImageSaved(String path) {
                        Toast.makeText(ShaderActivity.this, path == null ? "Image could not be saved" : "Saved to " + path,
                                Toast.LENGTH_SHORT).show();
                    }
                }).execute(ShaderActivity.this);
            }
        });
        findViewById(R.id.action_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addToFavorites returns false when the registry already holds the shader, and
                // that picks the second message.
                Toast.makeText(ShaderActivity.this, addToFavorites(shaderPrefs().getCurrentShader())
                        ? "Added to My Favorites" : "Already a favorite", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.action_favorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShaderActivity.this, FavoritesActivity.class).putExtra("extra_str_is_premium", isPremium));
            }
        });
        findViewById(R.id.action_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no consent service: a user who is not premium has consented to the ad stand-in.
                startActivityForResult(new Intent(ShaderActivity.this, SettingsActivity.class)
                        .putExtra("extra_str_is_premium", isPremium)
                        .putExtra("extra_str_gdpr_consent", !isPremium), REQUEST_SETTINGS);
            }
        });
        findViewById(R.id.action_defaults).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShaderActivity.this, GradientDefaultsActivity.class).putExtra("extra_str_is_premium", isPremium));
            }
        });
        findViewById(R.id.action_subscriptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShaderActivity.this, MySubscriptionActivity.class));
            }
        });
        findViewById(R.id.action_auto_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoWallDialogFragment dialog = AutoWallDialogFragment.newInstance();
                dialog.setCloseListener(new OptionDialogFragment.CloseListener() {
                    @Override
                    public void onClose(boolean isCancelled) {
                        // Only a close with Done applies the settings; a cancelled close leaves
                        // the job as it was.
                        if (!isCancelled) onAutoWallpaperSaved();
                    }
                });
                showOptionDialog(dialog);
            }
        });
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionDialog(UnlockPremiumDialog.newInstance(billingManager, false));
            }
        });
    }

    /**
     * The option dialogs set showsDialog false, so they are fragments in the main screen's layout.
     */
    private void showOptionDialog(Fragment dialog) {
        // replace puts the new dialog in place of any dialog shown in dialog_container; commit
        // runs later on the main thread, not at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.dialog_container, dialog).commit();
    }

    private void onAutoWallpaperSaved() {
        AppPreferences prefs = ShaderApplication.getSettings();
        if (prefs.isActive()) {
            // For example, interval index 2 schedules a run 21,600,000 ms (6 hours) from now.
            scheduleJob(this, AUTO_WALLPAPER_JOB_ID, intervalToMillis(prefs.getIntervalIndex()));
        } else {
            JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // With auto wallpaper off, any pending run is cancelled; a null scheduler cancels
            // nothing.
            if (scheduler != null) scheduler.cancel(AUTO_WALLPAPER_JOB_ID);
        }
    }

    private AppPreferences.ShaderPrefs shaderPrefs() {
        return ShaderApplication.getSettings().getShaderPrefs();
    }

    /**
     * A clone goes into the user shaders unless the shader is a favorite or preset already.
     */
    private boolean addToFavorites(GradientShader shader) {
        if (GradientShaderRegistry.getInstance().containsShader(shader)) return false;
        // A copy goes in, so the stored favourite and the current shader are separate objects.
        GradientShaderRegistry.getInstance().getUserShaders().add(new GradientShader(shader));
        shaderPrefs().saveFavorites();
        return true;
    }

    private int targetWidth() {
        ScreenMetrics metrics = ScreenMetrics.getInstance(this);
        AppPreferences.ScreenPrefs prefs = ShaderApplication.getSettings().getScreenPrefs();
        // With parallax on, the size comes from ScreenMetrics' desired size, otherwise from
        // ScreenPrefs. targetHeight follows the same rule, so width and height always come from
        // one source.
        return prefs.isParallax() ? metrics.getDesiredWidth() : prefs.getWidth(metrics);
    }

    private int targetHeight() {
        ScreenMetrics metrics = ScreenMetrics.getInstance(this);
        AppPreferences.ScreenPrefs prefs = ShaderApplication.getSettings().getScreenPrefs();
        return prefs.isParallax() ? metrics.getDesiredHeight() : prefs.getHeight(metrics);
    }

    private void setWallpaper() {
        // Captured before the task starts, so the callback adds the shader that was applied even
        // if the current shader is replaced in the meantime.
        final GradientShader shader = shaderPrefs().getCurrentShader();
        new WallpaperTask(targetWidth(), targetHeight(), shader, WallpaperManager.getInstance(this), new WallpaperTask.BooleanCallback() {
            @Override
            public void onResult(boolean success) {
                Toast.makeText(ShaderActivity.this, success ? "Wallpaper applied!" : "Wallpaper could not be set",
                        Toast.LENGTH_SHORT).show();
                // Added only when the wallpaper was set and the keep-set-wallpapers preference is
                // on; addToFavorites drops a duplicate.
                if (success && ShaderApplication.getSettings().getScreenPrefs().isFavSetWalls()) addToFavorites(shader);
            }
        }).execute();
    }

    /**
     * Shows the current shader: its colors in the swatches, and the preview rendered at the
     * preview's size once it is laid out.
     */
    private void showShader() {
        final GradientShader shader = shaderPrefs().getCurrentShader();
        int[] colors = shader.getColors();
        for (int i = 0; i < swatches.length; i++) {
            // For a shader with two colours, swatches 0 and 1 show and swatch 2 is gone.
            swatches[i].setVisibility(i < colors.length ? View.VISIBLE : View.GONE);
            if (i < colors.length) showSwatchColor(i, colors[i]);
        }
        // Posted so it runs after layout; a preview still at size 0 gets no new bitmap and keeps
        // its old one.
        preview.post(new Runnable() {
            @Override
            public void run() {
                if (preview.getWidth() == 0 || preview.getHeight() == 0) return;
                new GradientBitmapTask(preview.getWidth(), preview.getHeight(), shader, new GradientBitmapTask.BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        preview.setImageBitmap(bitmap);
                    }
                }).execute();
            }
        });
    }

    /**
     * The swatch layout's first child must be the tinted ImageView and its second the TextView
     * that shows the hex text.
     */
    private void showSwatchColor(int index, int color) {
        ((ImageView) swatches[index].getChildAt(0)).setColorFilter(color);
        ((TextView) swatches[index].getChildAt(1)).setText(ColorUtils.toHashHex(color));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawn on every resume, so a shader made current in another screen or by the
        // notification intent shows on return.
        showShader();
    }

    @Override
    protected void onStop() {
        // Shuffles and swatch edits only call setCurrentShader or write its colours; this save on
        // every stop, before super.onStop, passes the result to saveCurrentShader.
        shaderPrefs().saveCurrentShader(shaderPrefs().getCurrentShader());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned early for the intro.
        if (billingManager != null) billingManager.endConnection();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings result that carries data is handled; its extras say what changed
        // there.
        if (requestCode != REQUEST_SETTINGS || data == null) return;
        if (data.getBooleanExtra("com.lansaza.shaderapp.preview_change", false)) showShader();
        // A changed consent choice opens the premium dialog with true, whereas the premium button
        // passes false.
        if (data.getBooleanExtra("com.lansaza.shaderapp.gdpr_change", false))
            showOptionDialog(UnlockPremiumDialog.newInstance(billingManager, true));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;
        // getDisplayCutout exists from API 28; below that the flag keeps its value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
            hasDisplayCutout = insets != null && insets.getDisplayCutout() != null;
        }
        // Reapplied on every focus gain, after the cutout is known, since the status bar flag
        // depends on it.
        hideSystemUi(getWindow());
    }

    @Override
    public void onSetupFinished(int responseCode) {
        if (billingManager != null) billingManager.showBillingError(responseCode, this);
    }

    @Override
    public void onPurchasesLoaded(int responseCode, List<Purchase> purchases) {
    }

    @Override
    public void onPurchaseHandled(Purchase purchase, boolean purchased) {
        // On a purchase the premium button hides; when purchased is false it shows.
        isPremium = purchased;
        premiumButton.setVisibility(isPremium ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSwatchSelected(int color) {
    }

    @Override
    public void onSwatchDeselected(int from, int to) {
    }

    @Override
    public void onColorChanged(int from, int to, int index) {
        // Called while the colour changes and again when the change finishes, so the preview
        // follows the change step by step.
        applySwatchColor(index, to);
    }

    @Override
    public void onColorChangeFinished(int color, int index) {
        applySwatchColor(index, color);
    }

    /**
     * Stores the new color in the current shader and recolors the swatch and the preview.
     */
    private void applySwatchColor(int index, int color) {
        // Writes straight into the current shader's colour array at the swatch index, then
        // re-renders the whole preview with a new task for each change.
        shaderPrefs().getCurrentShader().getColors()[index] = color;
        showShader();
    }
}
