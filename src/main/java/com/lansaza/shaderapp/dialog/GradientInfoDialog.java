/*
 * Shows the details of one favorited gradient, chosen by page and index. onCreate reads the two
 * arguments, looks the gradient up in GradientShaderRegistry (user shaders on page 0, presets on
 * any other page) and picks its darkest color. onCreateView inflates the layout and derives the
 * translucent background and scrim colors. onViewCreated then binds, wires and fills the views in
 * that order, because each step uses fields the one before set. Tapping a hex row or the CSS text
 * copies that text through ShaderActivity, and on page 0 the remove button dismisses and reports
 * the index to a RemoveListener. The getters supply colors and views to the OptionDialogFragment
 * base, and applyTint replaces the root background with a rendered copy of the gradient.
 */
package com.lansaza.shaderapp.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lansaza.shaderapp.R;
import com.lansaza.shaderapp.ShaderActivity;
import com.lansaza.shaderapp.model.GradientShader;
import com.lansaza.shaderapp.model.GradientShaderRegistry;
import com.lansaza.shaderapp.utils.ColorUtils;
import com.lansaza.shaderapp.utils.GradientRenderer;
import com.lansaza.shaderapp.utils.ScreenMetrics;

/**
 * Holds information for a clicked regular gradient .
 */
public class GradientInfoDialog extends OptionDialogFragment implements View.OnClickListener {
    /**
     * The Gradient index.
     */
    private int gradientIndex;
    /**
     * The Page index.
     */
    private int pageIndex;

    private TextView cssText;
    private TextView indexText;

    private View removeButton;

    /**
     * Each row holds an ImageView swatch at child 0 and a TextView label at child 1, as
     * populateViews casts them, and a row is visible only when the gradient has a color for it.
     */
    private ViewGroup hex1Row;
    private ViewGroup hex2Row;
    private ViewGroup hex3Row;

    /**
     * Starts as the darkest gradient color found in onCreate, then onCreateView rewrites its alpha
     * to 224 out of 255.
     */
    private int backgroundColor;
    private int scrimColor;

    /**
     * Looked up in onCreate, then read by every view step, click handler and getter below.
     */
    private GradientShader gradient;
    private RemoveListener removeListener;

    /**
     * dialogView is the inflated root, whose tap dismisses the dialog; contentView is its first
     * child, the card that animates in.
     */
    private View dialogView;
    private View contentView;

    /**
     * Instantiates a new instance of this dialog.
     * @param gradientIndex the gradient index
     * @param pageIndex     the page index
     * @return the gradient info dialog
     */
    public static GradientInfoDialog newInstance(int gradientIndex, int pageIndex) {

        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate(); if either is missing, getInt returns 0
        // for that index.
        args.putInt("args_fav_gradient_index", gradientIndex);
        args.putInt("args_fav_page_index", pageIndex);

        GradientInfoDialog fragment = new GradientInfoDialog();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Bind views to their layout IDs.
     */
    private void bindViews() {
        cssText = contentView.findViewById(R.id.gradient_full_info_css);
        indexText = contentView.findViewById(R.id.gradient_full_info_index);
        removeButton = contentView.findViewById(R.id.gradient_full_info_remove);
        hex1Row = contentView.findViewById(R.id.gradient_full_info_hex1);
        hex2Row = contentView.findViewById(R.id.gradient_full_info_hex2);
        hex3Row = contentView.findViewById(R.id.gradient_full_info_hex3);
    }

    /**
     * Set the listeners for this Dialog's interactive views.
     */
    private void setListeners() {
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard matches populateViews, which shows this button only on page 0. dismiss
                // runs before the listener is told, and the listener receives the 0-based
                // gradientIndex.
                if(pageIndex == 0) {
                    dismiss();
                    if(removeListener != null)
                        removeListener.onRemove(gradientIndex);
                }
            }
        });

        hex1Row.setOnClickListener(this);
        hex2Row.setOnClickListener(this);
        hex3Row.setOnClickListener(this);

        cssText.setOnClickListener(this);
    }
    /**
     * Populate views and finish animating them into view.
     */
    private void populateViews() {
        cssText.setText(gradient.getFullDescription());
        // Shown 1-based, so gradient index 0 displays "1".
        indexText.setText(String.valueOf(gradientIndex + 1));

        removeButton.setVisibility(pageIndex == 0 ? View.VISIBLE : View.GONE);

        // All three rows are hidden first and the loop reveals one row per color. With two colors,
        // rows 1 and 2 show and row 3 stays gone, and any color past the third has no row.
        hex1Row.setVisibility(View.GONE);
        hex2Row.setVisibility(View.GONE);
        hex3Row.setVisibility(View.GONE);

        for(int i = 0; i < gradient.getColors().length; i++) {
            switch(i) {
                case 0:
                    hex1Row.setVisibility(View.VISIBLE);
                    ((TextView) hex1Row.getChildAt(1)).setText(ColorUtils.toHashHex(gradient.getColors()[i]));
                    ((ImageView) hex1Row.getChildAt(0)).setColorFilter(gradient.getColors()[i]);
                    break;
                case 1:
                    hex2Row.setVisibility(View.VISIBLE);
                    ((TextView) hex2Row.getChildAt(1)).setText(ColorUtils.toHashHex(gradient.getColors()[i]));
                    ((ImageView) hex2Row.getChildAt(0)).setColorFilter(gradient.getColors()[i]);
                    break;
                case 2:
                    hex3Row.setVisibility(View.VISIBLE);
                    ((TextView) hex3Row.getChildAt(1)).setText(ColorUtils.toHashHex(gradient.getColors()[i]));
                    ((ImageView) hex3Row.getChildAt(0)).setColorFilter(gradient.getColors()[i]);
                    break;
            }
        }

        // The card starts fully transparent at a third of its size and grows to full size and
        // opacity over 300 ms.
        contentView.setAlpha(0f);
        contentView.setScaleX(0.33F);
        contentView.setScaleY(0.33F);

        contentView.animate()
                .alpha(1)
                .scaleX(1F)
                .scaleY(1F)
                .setDuration(300)
                .start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

        dialogView = inflater.inflate(R.layout.dialog_gradient_info, container, false);
        contentView = ((ViewGroup) dialogView).getChildAt(0);

        // backgroundColor holds the darkest gradient color picked in onCreate(), which runs before
        // this method.
        backgroundColor = androidx.core.graphics.ColorUtils.setAlphaComponent(backgroundColor, 224);
        // Fixed scrim color from resources, later handed out by getOverlayColor.
        scrimColor = ContextCompat.getColor(dialogView.getContext(), R.color.white_alpha_50);
        return dialogView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindViews must run first, because setListeners and populateViews dereference the fields
        // it fills.
        bindViews();
        setListeners();
        populateViews();
    }

    /**
     * Sets the RemoveListener to be notified when the user has clicked to remove a favorite.
     * @param removeListener the RemoveListener
     */
    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setShowsDialog(true);
        // STYLE_NO_FRAME drops the dialog frame, so only the inflated layout with the TransTheme
        // style is drawn.
        setStyle(STYLE_NO_FRAME, R.style.TransTheme);

        if(getArguments() != null) {
            pageIndex = getArguments().getInt("args_fav_page_index");
            gradientIndex = getArguments().getInt("args_fav_gradient_index");
            // The split matches FavoritesFragment, so the index always refers to the same list the
            // grid showed.
            gradient = (pageIndex == 0 ?
                    GradientShaderRegistry.getInstance().getUserShaders() : GradientShaderRegistry.getInstance().getPresetShaders()).get(gradientIndex);
        }

        /* Get darkest color in gradient. */
        double darkest = 1.0;
        // gradient is assigned only when arguments exist, and this loop needs it. Because darkest
        // starts at 1.0, a color is picked only if its darkness is below 1.0; otherwise
        // backgroundColor keeps 0.
        for(int i = 0; i < gradient.getColors().length; i++) {
            double darkness = ColorUtils.darkness(gradient.getColors()[i]);

            if(darkness < darkest) {
                darkest = darkness;
                backgroundColor = gradient.getColors()[i];
            }
        }
    }

    @Override
    public void onClick(View v) {
        Context context;
        String text;

        // Each hex row copies the color at its matching position. populateViews shows a row only
        // when that color exists, so a visible row always has a color behind it. The CSS entry
        // copies whatever cssText currently shows.
        switch(v.getId()) {
            case R.id.gradient_full_info_hex1:
                context = v.getContext();
                text = ColorUtils.toHashHex(gradient.getColors()[0]);
                break;
            case R.id.gradient_full_info_hex2:
                context = v.getContext();
                text = ColorUtils.toHashHex(gradient.getColors()[1]);
                break;
            case R.id.gradient_full_info_hex3:
                context = v.getContext();
                text = ColorUtils.toHashHex(gradient.getColors()[2]);
                break;
            case R.id.gradient_full_info_css:
                context = v.getContext();
                text = cssText.getText().toString();
                break;
            default:
                return;
        }

        ShaderActivity.copyToClipboard(context, text);
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public int getOverlayColor() {
        return scrimColor;
    }

    @Override
    public View getRootView() {
        return dialogView;
    }

    @Override
    public boolean shouldBlendOverlay() {
        // The base is told to blend the overlay for texture gradients, or when the seek position
        // is above 1.
        return gradient.isTexture() || gradient.getGradientSeekPosition() > 1;
    }

    @Override
    protected void applyTint() {
        super.applyTint();

        // The bitmap is half the screen size, falling back to 720 or 1280 when a dimension reads
        // 0. For example, a 1080x1920 screen gives a 540x960 bitmap.
        int width = ScreenMetrics.getInstance(requireContext()).getScreenWidth();
        int height = ScreenMetrics.getInstance(requireContext()).getScreenHeight();
        GradientShader gradientCopy;

        try {
            // The bitmap is drawn from a clone whose colors are forced to full alpha. If cloning
            // throws, gradientCopy stays null and the root keeps its current background.
            gradientCopy = (GradientShader) gradient.clone();
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
            gradientCopy = null;
        }

        if(gradientCopy != null) {
            for(int i = 0; i < gradientCopy.getColors().length; i++) {
                // Alpha 255 makes the rendered background opaque, whatever alpha the stored colors
                // carry.
                gradientCopy.getColors()[i] = androidx.core.graphics.ColorUtils.setAlphaComponent(gradientCopy.getColors()[i], 255);
            }

            Bitmap gradientBitmap = GradientRenderer.renderGradient(width == 0 ? 720 : width / 2, height == 0 ? 1280 : height / 2, gradientCopy);

            BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), gradientBitmap);
            getRootView().setBackground(backgroundDrawable);
        }
    }

    /**
     * Called with the 0-based gradientIndex when the remove button is tapped on page 0.
     */
    public interface RemoveListener {
        void onRemove(int index);
    }
}
