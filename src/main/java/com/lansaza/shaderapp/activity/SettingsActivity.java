/*
 * Settings screen that reads premium and consent flags from the launching intent, fills its
 * controls from the shared screen preferences, then wires listeners that write each change back to
 * those preferences. onCreate runs bindViews, updateViews and setupListeners in that order, so the
 * initial setChecked and check calls fire no listeners. Changes the caller must react to are
 * reported through one shared result intent carrying boolean extras, and the preferences are saved
 * to storage in onStop. Size mode 2 (custom width and height) is kept for premium users, and both
 * the radio listener and updateViews enforce this.
 */
package com.lansaza.shaderapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.billingclient.api.Purchase;
import com.lansaza.shaderapp.R;
import com.lansaza.shaderapp.ShaderApplication;
import com.lansaza.shaderapp.ShaderDialog;
import com.lansaza.shaderapp.billing.BillingManager;
import com.lansaza.shaderapp.utils.ScreenMetrics;

import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    private Switch parallaxSwitch;
    private RadioGroup modeGroup;
    private TextView customWidthView;
    private TextView customHeightView;
    private TextView customSizeSubtitle;
    private Switch favSetWallsSwitch;
    private View gdprView;
    private TextView versionView;

    /**
     * Shared by every listener so extras pile up: a parallax toggle followed by a tap on the GDPR
     * row returns both the preview-change and gdpr-change flags in one RESULT_OK.
     */
    private Intent resultIntent;

    private BillingManager billingManager;
    /**
     * Set from the launch intent extra or, when there is no intent, from the billing callback; it
     * gates size mode 2 and the visibility of the GDPR row.
     */
    private boolean isPremium;
    /**
     * Stays false unless the launch intent carries the consent extra.
     */
    private boolean gdprConsented;

    /**
     * Fades the whole row holding the custom width field to 37.5% opacity and toggles enabled on
     * each of that row's children. It returns early when called before bindViews has found the
     * views.
     */
    private void setCustomInputsEnabled(boolean enabled) {
        if (customWidthView == null) return;
        ViewGroup parent = (ViewGroup) customWidthView.getParent();
        parent.setAlpha(enabled ? 1f : 0.375f);
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View v = parent.getChildAt(i);
            v.setEnabled(enabled);
        }
    }

    private void setGdprVisible(boolean visible) {
        gdprView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Modes 0, 1 and 2 get the Portrait, Wide and Custom prefixes, and any other value gets none.
     * The size comes from the screen preferences resolved against the device metrics, e.g. mode 1
     * with a reported size of 1920 by 1080 gives "Wide | 1920x1080".
     */
    private String buildSizeLabel(int mode) {
        String prefix;
        switch (mode) {
            case 0:
                prefix = "Portrait | ";
                break;
            case 1:
                prefix = "Wide | ";
                break;
            case 2:
                prefix = "Custom | ";
                break;
            default:
                prefix = "";
                break;
        }
        return prefix
                + ShaderApplication.getSettings().getScreenPrefs().getWidth(ScreenMetrics.getInstance(this))
                + "x"
                + ShaderApplication.getSettings().getScreenPrefs().getHeight(ScreenMetrics.getInstance(this));
    }

    /**
     * Every child of the group is cast to RadioButton, so the group must hold nothing else. The
     * checked button gets the lighter accent background and accent text, and the rest get a
     * near-white background and dimmed black text.
     */
    private void highlightSelectedMode(int checkedId) {
        for (int i = 0; i < modeGroup.getChildCount(); ++i) {
            RadioButton rb = (RadioButton) modeGroup.getChildAt(i);
            boolean selected = rb.getId() == checkedId;
            if (selected) {
                rb.setSelected(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // mutate() gives this button its own drawable state, so the tint does not carry
                // over to other views sharing the same background resource.
                rb.getBackground().mutate().setTint(selected
                        ? getColor(R.color.colorAccent2_lighter)
                        : getColor(R.color.white_245));
            } else {
                // Before API 23 the tint goes through DrawableCompat on a wrapped, mutated
                // drawable.
                Drawable d = DrawableCompat.wrap(rb.getBackground()).mutate();
                DrawableCompat.setTint(d, ContextCompat.getColor(this, selected
                        ? R.color.colorAccent2_lighter
                        : R.color.white_245));
            }
            rb.setTextColor(ContextCompat.getColor(this, selected
                    ? R.color.colorAccent2
                    : R.color.black_60));
        }
    }

    private void bindViews() {
        versionView = findViewById(R.id.about_version);
        parallaxSwitch = findViewById(R.id.parallex_pref_view);
        favSetWallsSwitch = findViewById(R.id.fav_set_walls_pref_view);
        modeGroup = findViewById(R.id.settings_radiogroup);
        customWidthView = findViewById(R.id.custom_w_edittext);
        customHeightView = findViewById(R.id.custom_h_edittext);
        customSizeSubtitle = findViewById(R.id.settings_custom_size_subtitle);
        // The parent of the consent view is kept, so hiding and click handling cover the whole row
        // rather than just the inner view.
        gdprView = ((View) findViewById(R.id.gdpr_consent_pref_view).getParent());
    }

    private void disablePremiumOptions() {
    }

    private void setupListeners() {
        parallaxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkButton, boolean isChecked) {
                ShaderApplication.getSettings().getScreenPrefs().setParallax(isChecked);
                // The result is set right away, so the caller gets the preview flag however the
                // screen is later closed.
                resultIntent.putExtra("com.lansaza.shaderapp.preview_change", true);
                setResult(RESULT_OK, resultIntent);
            }
        });

        favSetWallsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkButton, boolean isChecked) {
                // Only stored; no result extra is added, so the caller is not told about this
                // change.
                ShaderApplication.getSettings().getScreenPrefs().setFavSetWalls(isChecked);
            }
        });

        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedID) {
                View checkedRadioButton = radioGroup.findViewById(checkedID);
                // The position in the group, not the view id, is stored as the size mode, so the
                // buttons must stay in mode order 0, 1, 2.
                int checkedIndex = radioGroup.indexOfChild(checkedRadioButton);

                // A non-premium user who picks the third button is sent back to the stored mode.
                // That check() call re-enters this listener with the stored index, which
                // updateViews has already moved off 2, so it passes and redraws normally.
                if (!isPremium && checkedIndex == 2) {
                    Toast.makeText(SettingsActivity.this, "Available to Only Premium Users", Toast.LENGTH_SHORT).show();
                    modeGroup.check(modeGroup.getChildAt(ShaderApplication.getSettings().getScreenPrefs().getSizeScreen()).getId());
                    return;
                }

                // The mode is stored before the label is built because buildSizeLabel reads it
                // back from the preferences.
                setCustomInputsEnabled(checkedIndex == 2);
                ShaderApplication.getSettings().getScreenPrefs().setSizeScreen(checkedIndex);
                highlightSelectedMode(checkedID);
                customSizeSubtitle.setText(buildSizeLabel(ShaderApplication.getSettings().getScreenPrefs().getSizeScreen()));
            }
        });

        // Opens an input dialog filled with the current width. OK with an empty field does nothing
        // and leaves the dialog open, and 0 shows an inline error. Any other number is shown,
        // stored as the custom width and reflected in the subtitle before the dialog closes.
        customWidthView.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ShaderDialog dialog = new ShaderDialog(SettingsActivity.this, R.layout.dialog_input);
                dialog.show();

                TextView title = dialog.findViewById(R.id.dialog_input_title);
                title.setText(getString(R.string.custom_width));

                final EditText input = dialog.findViewById(R.id.dialog_input_edittext);
                input.setText(customWidthView.getText());

                dialog.findViewById(R.id.dialog_input_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String value = input.getText().toString();
                        if (!value.isEmpty()) {
                            int width = Integer.parseInt(value);
                            if (width == 0) {
                                input.setError("Resolution cannot be 0");
                            } else {
                                customWidthView.setText(String.valueOf(width));
                                ShaderApplication.getSettings().getScreenPrefs().setCustomW(width);
                                customSizeSubtitle.setText(buildSizeLabel(ShaderApplication.getSettings().getScreenPrefs().getSizeScreen()));
                                dialog.dismiss();
                            }
                        }
                    }
                });
                dialog.findViewById(R.id.dialog_input_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
            }
        });

        // Same flow as the width dialog, but it writes the custom height.
        customHeightView.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ShaderDialog dialog = new ShaderDialog(SettingsActivity.this, R.layout.dialog_input);
                dialog.show();

                TextView title = dialog.findViewById(R.id.dialog_input_title);
                title.setText(getString(R.string.custom_height));

                final EditText input = dialog.findViewById(R.id.dialog_input_edittext);
                input.setText(customHeightView.getText());

                dialog.findViewById(R.id.dialog_input_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String value = input.getText().toString();
                        if (!value.isEmpty()) {
                            int height = Integer.parseInt(value);
                            if (height == 0) {
                                input.setError("Resolution cannot be 0");
                            } else {
                                customHeightView.setText(String.valueOf(height));
                                ShaderApplication.getSettings().getScreenPrefs().setCustomH(height);
                                customSizeSubtitle.setText(buildSizeLabel(ShaderApplication.getSettings().getScreenPrefs().getSizeScreen()));
                                dialog.dismiss();
                            }
                        }
                    }
                });
                dialog.findViewById(R.id.dialog_input_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
            }
        });

        // Tapping the consent row flags a GDPR change and closes the screen at once, leaving the
        // caller to act on it.
        gdprView.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultIntent.putExtra("com.lansaza.shaderapp.gdpr_change", true);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    /**
     * Pushes stored preferences into the views. It must run before setupListeners so these
     * programmatic updates trigger no listener.
     */
    private void updateViews() {
        versionView.setText(getString(R.string.app_name).concat(" v").concat("1.1.3"));
        parallaxSwitch.setChecked(ShaderApplication.getSettings().getScreenPrefs().isParallax());
        favSetWallsSwitch.setChecked(ShaderApplication.getSettings().getScreenPrefs().isFavSetWalls());

        if (isPremium) {
            boolean isCustom = ShaderApplication.getSettings().getScreenPrefs().getSizeScreen() == 2;
            setCustomInputsEnabled(isCustom);
        } else {
            // A non-premium user with custom mode stored is moved to mode 1 in the preferences, so
            // the radio listener's revert never lands on the premium-only index.
            if (ShaderApplication.getSettings().getScreenPrefs().getSizeScreen() == 2) {
                ShaderApplication.getSettings().getScreenPrefs().setSizeScreen(1);
            }
            setCustomInputsEnabled(false);
        }

        modeGroup.check(modeGroup.getChildAt(ShaderApplication.getSettings().getScreenPrefs().getSizeScreen()).getId());
        // The highlight is applied by hand because no group listener exists yet to do it.
        highlightSelectedMode(modeGroup.getCheckedRadioButtonId());

        customWidthView.setText(String.valueOf(ShaderApplication.getSettings().getScreenPrefs().getCustomW()));
        customHeightView.setText(String.valueOf(ShaderApplication.getSettings().getScreenPrefs().getCustomH()));
        customSizeSubtitle.setText(buildSizeLabel(ShaderApplication.getSettings().getScreenPrefs().getSizeScreen()));

        // The consent row shows only for a non-premium user who has consented.
        if (isPremium || !gdprConsented) {
            setGdprVisible(false);
        } else {
            setGdprVisible(true);
        }
    }

    /**
     * From API 23 the flags ask for dark status-bar icons and hide the navigation bar in sticky
     * immersive mode. Older versions instead also hide the status bar and dim the system bars with
     * low profile.
     */
    public void hideSystemBars(Window window) {
        window.getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemBars(getWindow());
        getWindow().setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_prefrence_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.settings);

        // Created before setupListeners, whose handlers add extras to it.
        resultIntent = new Intent();

        // Extras are read only when present, so a missing premium extra leaves isPremium false.
        if (getIntent() != null) {
            if (getIntent().hasExtra("extra_str_is_premium")) {
                isPremium = getIntent().getBooleanExtra("extra_str_is_premium", false);
                if (!isPremium)
                    disablePremiumOptions();
            }
            if (getIntent().hasExtra("extra_str_gdpr_consent")) {
                gdprConsented = getIntent().getBooleanExtra("extra_str_gdpr_consent", true);
            }
        } else {
            // Without a launch intent, the premium state comes from the billing client instead.
            // Setup passes its response code to the manager's error display, and a handled
            // purchase sets isPremium from its success flag.
            billingManager = new BillingManager(this, new BillingManager.BillingListener() {
                @Override
                public void onSetupFinished(int responseCode) {
                    if (billingManager != null) {
                        billingManager.showBillingError(responseCode, SettingsActivity.this);
                    }
                }

                @Override
                public void onPurchasesLoaded(int responseCode, List<Purchase> purchases) {
                }

                @Override
                public void onPurchaseHandled(Purchase purchase, boolean success) {
                    isPremium = success;
                    if (!isPremium)
                        disablePremiumOptions();
                }
            });
        }

        // Order matters: views must be bound before updateViews fills them, and listeners attach
        // last so the initial values do not fire them.
        bindViews();
        updateViews();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        // Releases the billing connection, which exists only on the no-intent path.
        if (billingManager != null) billingManager.endConnection();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Goes to the parent activity, then finishes with a slide-out animation. The item
            // still goes on to the superclass.
            NavUtils.navigateUpFromSameTask(this);
            finish();
            overridePendingTransition(0, R.anim.slide_to_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Listener changes only update the in-memory preferences; they are written out here each
        // time the screen stops.
        ShaderApplication.getSettings().getScreenPrefs().save();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the system-bar flags whenever the window regains focus, such as after a dialog
        // closes.
        if (hasFocus)
            hideSystemBars(getWindow());
    }
}
