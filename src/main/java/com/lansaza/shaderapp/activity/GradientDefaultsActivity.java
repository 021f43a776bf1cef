/*
 * Edits the default gradient settings. A switch chooses whether the preview's color count is used,
 * a radio group picks a fixed color count, and swatches whose colors are picked in a dialog are
 * mirrored as hex text. Views are bound, filled from the color preferences, and only then given
 * listeners, so checking the switch and the radio while loading does not fire their listeners.
 * Non-premium users get every control disabled and dimmed, decided by an intent extra or by a
 * billing callback. Changes go straight into the color preferences, and saveAll runs on every
 * stop.
 */
package com.lansaza.shaderapp.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.billingclient.api.Purchase;
import com.lansaza.shaderapp.R;
import com.lansaza.shaderapp.ShaderApplication;
import com.lansaza.shaderapp.billing.BillingManager;
import com.lansaza.shaderapp.custom.ColorPickerDialog;
import com.lansaza.shaderapp.utils.ColorUtils;

import java.util.List;

public class GradientDefaultsActivity extends AppCompatActivity {

    /**
     * Its children are RadioButtons in count order: child i selects a color count of i + 1.
     */
    private RadioGroup radioGroup;
    /**
     * Parallel to hexContainer by index, so child i is a swatch and child i of hexContainer is its
     * TextView label.
     */
    private ViewGroup colorsContainer;
    private ViewGroup hexContainer;
    private Switch colorCountSwitch;
    private BillingManager billingHelper;

    /**
     * The same index addresses the swatch, its hex label and the preference entry.
     * applyStoredColors also calls this, so loading writes each stored color back unchanged.
     */
    private void applyColor(int index, int color) {
        colorsContainer.getChildAt(index).setBackgroundColor(color);
        ((TextView) hexContainer.getChildAt(index)).setText(ColorUtils.toHashHex(color));
        ShaderApplication.getSettings().getColorPrefs().setColor(index, color);
    }

    /**
     * Dims the radio group's parent to 37.5% and toggles each radio. Callers pass the inverse of
     * the switch, so using the preview's count locks the fixed-count choice.
     */
    private void setColorsEnabled(boolean enabled) {
        ((View) radioGroup.getParent()).setAlpha(enabled ? 1f : 0.375f);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    private void highlightSelectedRadio(int id) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) radioGroup.getChildAt(i);
            int textColorRes;
            if (button.getId() == id) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Mutated so that the tint stays on this button, since drawables inflated from
                    // the same resource share constant state.
                    button.getBackground().mutate().setTint(
                            getColor(R.color.colorAccent2_lighter));
                } else {
                    DrawableCompat.setTint(
                            DrawableCompat
                                    .wrap(button.getBackground()).mutate(),
                            ContextCompat.getColor(this, R.color.colorAccent2_lighter)
                    );
                }
                textColorRes = R.color.colorAccent2;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    button.getBackground().mutate().setTint(
                            getColor(R.color.white_245));
                } else {
                    DrawableCompat.setTint(
                            DrawableCompat
                                    .wrap(button.getBackground()).mutate(),
                            ContextCompat.getColor(this, R.color.white_245)
                    );
                }
                textColorRes = R.color.black_60;
            }
            button.setTextColor(ContextCompat.getColor(this, textColorRes));
        }
    }

    private void bindViews() {
        colorCountSwitch = findViewById(R.id.color_default_color_count_switch);
        radioGroup = findViewById(R.id.color_default_radiogroup);
        colorsContainer = findViewById(R.id.color_default_colors_container);
        hexContainer = findViewById(R.id.color_default_colors_hex_container);
    }

    /**
     * Views are disabled rather than stripped of listeners, and disabled views do not deliver
     * clicks.
     */
    private void showPremiumLock() {
        colorCountSwitch.setEnabled(false);
        setColorsEnabled(false);
        colorsContainer.setAlpha(0.375f);
        for (int i = 0; i < colorsContainer.getChildCount(); i++) {
            colorsContainer.getChildAt(i).setEnabled(false);
        }
    }

    private void setupListeners() {
        colorCountSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ShaderApplication.getSettings().getColorPrefs().setPreviewColorCount(isChecked);
                setColorsEnabled(!isChecked);
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // RadioGroup reports -1 when the check is cleared, and there is nothing to
                // highlight or store in that case.
                if (checkedId == -1) return;
                highlightSelectedRadio(checkedId);
                // Converts position to count: the third button has index 2 and stores 3.
                ShaderApplication.getSettings().getColorPrefs().setColorCount(
                        radioGroup.indexOfChild(radioGroup.findViewById(checkedId)) + 1);
            }
        });
        for (int i = 0; i < colorsContainer.getChildCount(); i++) {
            // The dialog starts from the swatch's current color. The ColorDrawable cast holds
            // because applyStoredColors ran setBackgroundColor on every swatch first.
            colorsContainer.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    new ColorPickerDialog(GradientDefaultsActivity.this,
                            ((ColorDrawable) view.getBackground()).getColor(),
                            new ColorPickerDialog.OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int color) {
                                    // The index is looked up when a color is chosen, from the
                                    // clicked view's place in the container.
                                    applyColor(colorsContainer.indexOfChild(view), color);
                                }
                            }).show();
                }
            });
        }
    }

    private void loadSettings() {
        colorCountSwitch.setChecked(ShaderApplication.getSettings().getColorPrefs().isPreviewColorCount());
        setColorsEnabled(!colorCountSwitch.isChecked());
        // The stored count minus one picks the child, so a count of 2 checks the second button.
        // The count must lie between 1 and the number of buttons.
        radioGroup.check(radioGroup.getChildAt(
                ShaderApplication.getSettings().getColorPrefs().getColorCount() - 1).getId()
        );
        highlightSelectedRadio(radioGroup.getCheckedRadioButtonId());
        applyStoredColors();
    }

    private void applyStoredColors() {
        for (int i = 0; i < colorsContainer.getChildCount(); i++) {
            // The stored array needs at least as many entries as there are swatches.
            applyColor(i, ShaderApplication.getSettings().getColorPrefs().getColors()[i]);
        }
    }

    public void setSystemUiFlags(Window window) {
        // Same flag choice as the favorites screen: dark status-bar icons on API 23 and up, and a
        // hidden status bar below that.
        window.getDecorView().setSystemUiVisibility(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION :
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemUiFlags(getWindow());
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_gradient_defaults);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Order matters: views must be bound before loading, and listeners come after loading so
        // that they do not fire from it.
        bindViews();
        loadSettings();
        setupListeners();

        // Check for the intent extra indicating if the user is premium.
        if (getIntent() != null &&
                getIntent().hasExtra("extra_str_is_premium")) {
            // With the extra present, billing is skipped and the controls lock only when the extra
            // is false.
            if (!getIntent().getBooleanExtra("extra_str_is_premium", false)) {
                showPremiumLock();
            }
        } else {
            // Without the extra, the controls stay enabled until billing reports a non-premium
            // user.
            billingHelper = new BillingManager(this, new BillingManager.BillingListener() {
                @Override
                public void onSetupFinished(int billingResponse) {
                }

                @Override
                public void onPurchasesLoaded(int responseCode, List<Purchase> purchases) {
                }

                @Override
                public void onPurchaseHandled(Purchase purchase, boolean isPremium) {
                    if (!isPremium) {
                        showPremiumLock();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (billingHelper != null) {
            billingHelper.endConnection();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns to the declared parent within this task, then plays a slide-out
                // animation.
                NavUtils.navigateUpFromSameTask(this);
                finish();
                overridePendingTransition(0, R.anim.slide_to_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Writes to storage on every stop, after the immediate in-memory updates made by the
        // listeners.
        ShaderApplication.getSettings().getColorPrefs().saveAll();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the visibility flags whenever focus returns, since the system can drop them
        // while other windows hold focus.
        if (hasFocus)
            setSystemUiFlags(getWindow());
    }
}
