/*
 * Drives a hue-editing panel that opens when the user drags down from one of several color
 * swatches. onTouch tracks the drag and fades the panel's first child in with distance. Selecting
 * a swatch reads its color text, highlights it and moves the hue seeker to that color's hue.
 * Seeker moves come back through onColorSelected, which rebuilds the swatch color with the new hue
 * and forwards it to the SwatchListener; closing through setOpen deselects and reports the
 * original and last adjusted colors. selectedIndex, selectedColor and lastColor are shared by
 * these paths, so the hue callbacks rely on a swatch being selected first.
 */
package com.lansaza.shaderapp.controller;

import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.lansaza.shaderapp.R;
import com.lansaza.shaderapp.custom.HsvSeekerHandler;
import com.lansaza.shaderapp.custom.HueSeeker;
import com.lansaza.shaderapp.listener.ColorChangeListener;
import com.lansaza.shaderapp.utils.ColorUtils;
import com.lansaza.shaderapp.utils.ScreenMetrics;

public class HuePanel implements View.OnTouchListener, ColorChangeListener
{
    private ViewGroup panel;
    /**
     * Each swatch's second child must be a TextView whose text Color.parseColor accepts, such as a
     * #RRGGBB string; both selection and the hue callbacks parse it.
     */
    private ViewGroup[] swatches;
    private HueSeeker hueSeeker;
    private TextView hueValueText;
    /**
     * Pixel distance over which the panel fades from alpha 0 to 1, recomputed on every press.
     */
    private int fadeDistance;
    /**
     * Color parsed from the swatch when it was selected; reported as the starting color in
     * onColorChanged and onSwatchDeselected, and kept after deselection.
     */
    private int selectedColor;
    /**
     * -1 whenever the last selectSwatch call matched no swatch.
     */
    private int selectedIndex;
    /**
     * Latest hue-adjusted color from the two-argument callback, passed as the end color when the
     * panel closes.
     */
    private int lastColor;
    /**
     * Raw screen Y of the press, so the drag distance is measured in screen coordinates wherever
     * the swatch sits.
     */
    private float touchStartY;

    private SwatchListener listener;
    private boolean open;

    public HuePanel(ViewGroup root, ViewGroup... swatches)
    {
        panel          = root;
        this.swatches   = swatches;
        hueSeeker      = panel.getChildAt(0).findViewById(R.id.hue_seeker);
        hueValueText    = panel.getChildAt(0).findViewById(R.id.h_value);
        // The content starts transparent and only gains alpha through a drag or setOpen(true).
        panel.getChildAt(0).setAlpha(0f);
        registerListeners();
    }

    private void selectSwatch(View view)
    {
        // Reset first so that a view which is not one of the swatches leaves no index selected.
        selectedIndex = -1;
        for(int i = 0; i < swatches.length; i++)
        {
            // Every swatch is visited: the match gets the tinted highlight and the rest lose their
            // background.
            if(swatches[i].equals(view))
            {
                selectedIndex = i;
                swatches[i].setBackgroundResource(R.drawable.round_text_selection_drawable_28dp);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // mutate() gives this swatch its own drawable state, so the tint does not
                    // carry over to other views that use the same resource.
                    swatches[i].getBackground()
                            .mutate()
                            .setTint(ContextCompat.getColor(view
                                    .getContext(), R.color.color_200_alpha_15));
                }
                else
                {
                    DrawableCompat.setTint(DrawableCompat.wrap(swatches[i]
                            .getBackground()).mutate(), ContextCompat.getColor(view
                                    .getContext(), R.color.color_200_alpha_15));
                }
                // Example: text #FF0000 has hue 0, so the seeker and label go to 0; the int cast
                // truncates any fractional hue.
                selectedColor = Color.parseColor((String) ((TextView) swatches[i].getChildAt(1)).getText());
                int hue = (int) ColorUtils.getHue(selectedColor);
                hueSeeker.setProgress(hue);
                hueValueText.setText(String.valueOf(hue));
            }
            else
            {
                swatches[i].setBackgroundResource(0);
            }
        }
        // Only a null view closes the panel and reports deselection; a non-null view that matched
        // no swatch changes neither open nor the listener.
        if(view == null && selectedIndex == -1)
        {
            open = false;
            // Reports the color parsed at selection and the last hue-adjusted color; if the hue
            // was never dragged, lastColor still holds an earlier value or 0.
            if(listener != null) listener.onSwatchDeselected(selectedColor, lastColor);
        }
        else if(selectedIndex != -1)
        {
            open = true;
            if(listener != null) listener.onSwatchSelected(selectedColor);
        }
    }

    private void registerListeners()
    {
        hueSeeker.setOnSeekerValueChangedListener(this);
    }

    @Override
    public void onColorSelected(HsvSeekerHandler.HsvComponent component, int value)
    {
        // Rebuilds the swatch's color with only the hue replaced, so saturation and value stay as
        // in the swatch text: #FF0000 with value 120 becomes #00FF00.
        if(component.equals(HsvSeekerHandler.HsvComponent.HUE))
        {
            hueValueText.setText(String.valueOf(value));
            int tempColor = Color.parseColor((String) ((TextView) swatches[selectedIndex].getChildAt(1)).getText());
            float[] hsvArray = new float[3];
            Color.colorToHSV(tempColor, hsvArray);
            hsvArray[0] = value;
            tempColor = Color.HSVToColor(hsvArray);
            // Remembered so that a later close can report it as the final color.
            lastColor = tempColor;
            if(listener != null) listener.onColorChanged(selectedColor, tempColor, selectedIndex);
        }
    }

    @Override
    public void onColorSelected(HsvSeekerHandler.HsvComponent component, int value, boolean fromUser)
    {
        if(component.equals(HsvSeekerHandler.HsvComponent.HUE))
        {
            hueValueText.setText(String.valueOf(value));
            // a value set in code only updates the label; each drag step builds the color and
            // reports it
            if(fromUser)
            {
                int tempColor = Color.parseColor((String) ((TextView) swatches[selectedIndex].getChildAt(1))
                        .getText());
                float[] hsvArray = new float[3];
                Color.colorToHSV(tempColor, hsvArray);
                hsvArray[0] = value;
                tempColor = Color.HSVToColor(hsvArray);
                // Unlike the two-argument form, this path leaves lastColor untouched and reports
                // through onColorChangeFinished.
                if(listener != null) listener.onColorChangeFinished(tempColor, selectedIndex);
            }
        }
    }

    public void setListener(SwatchListener listener)
    {
        this.listener = listener;
    }

    public void setOpen(boolean open, View v)
    {
        // Requesting the current state does nothing, so visibility, alpha and selection are not
        // applied again.
        if(this.open == open) return;
        this.open = open;
        panel.setVisibility(open ? View.VISIBLE : View.GONE);
        panel.getChildAt(0).setAlpha(open ? 1f : 0f);

        // With a view, opening selects that swatch and closing deselects all; without one, opening
        // keeps the current selection and closing still deselects.
        if(v != null)
        {
            if(open) selectSwatch(v);
            else selectSwatch(null);
        }
        else
        {
            if(open) return;
            selectSwatch(null);
        }
    }

    public boolean isOpen()
    {
        return open;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // every press starts hidden and transparent; the panel appears only once the drag
                // passes the swatch's own height
                panel.setVisibility(View.GONE);
                panel.getChildAt(0).setAlpha(0f);
                // Example: if ScreenMetrics returns 600 px for 200, a 300 px drag gives alpha 0.5
                // and a drag past 450 px clears the 0.75 release threshold.
                fadeDistance = ScreenMetrics.getInstance(v.getContext()).toPixels(200);
                touchStartY = event.getRawY();
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                // Nothing happens until the finger has moved down more than the swatch's height;
                // an upward move gives a negative distance and never passes.
                if(event.getRawY() - touchStartY > v.getHeight())
                {
                    // Opening and selecting happen once per press, on the first move past the
                    // threshold; later moves only update alpha.
                    if(panel.getVisibility() != View.VISIBLE)
                    {
                        open = true;
                        panel.setVisibility(View.VISIBLE);
                        selectSwatch(v);
                    }
                    panel.getChildAt(0).setAlpha((event.getRawY() - touchStartY) / fadeDistance);
                }
                return false;
            }

            case MotionEvent.ACTION_UP:
            {
                // The move step has already set open to true, so setOpen returns at once here and
                // the panel stays as the drag left it.
                if(panel.getChildAt(0).getAlpha() > 0.75f)
                {
                    setOpen(true, v);
                    return false;
                }
            }
            // a release below the threshold closes the panel like a cancel
            case MotionEvent.ACTION_CANCEL:
            {
                // Closing hides the panel, zeroes its alpha and reports deselection, unless open
                // was already false, in which case setOpen returns early.
                setOpen(false, v);
                break;
            }
        }
        // Every path returns false, so the swatch view still handles each event itself.
        return false;
    }

    /**
     * Colors are packed ARGB ints; index is the swatch's position in the constructor's varargs.
     */
    public interface SwatchListener
    {
        void onSwatchSelected(int color);
        void onSwatchDeselected(int from, int to);
        void onColorChanged(int from, int to, int index);
        void onColorChangeFinished(int color, int index);
    }
}
