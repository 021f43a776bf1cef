package com.lansaza.shaderapp.custom;

import android.graphics.Color;
import android.widget.SeekBar;

import com.lansaza.shaderapp.listener.ColorChangeListener;

/**
 * Helper class to keep all three HSV seeker views synced, which is used by HsvPicker class
 */

public class HsvSeekerHandler implements ColorChangeListener {

    private HueSeeker hueSeeker;
    private SaturationSeeker saturationSeeker;
    private ValueSeeker valueSeeker;

    private float[] hsv;

    //additional listener that allows interactions with this class to notify traditional SeekBar.OnSeekbarChangeListener; which is class-specific implementation must be implemented when needed
    private SeekBar.OnSeekBarChangeListener progressListener;

    public HsvSeekerHandler(HueSeeker hueSeekerView, SaturationSeeker saturationSeekerView, ValueSeeker valueSeekerView, float[] hsv){
        this.hueSeeker = hueSeekerView;
        this.saturationSeeker = saturationSeekerView;
        this.valueSeeker = valueSeekerView;
        this.hsv = hsv;
        bindSeekers();
    }

    private void bindSeekers(){
        hueSeeker.setOnSeekerValueChangedListener(this);
        saturationSeeker.setOnSeekerValueChangedListener(this);
        valueSeeker.setOnSeekerValueChangedListener(this);
    }

    public int getColor() {
        // Read from hsv, which HsvPicker.setValue fills even when no seeker moves and so no
        // onColorSelected runs.
        return Color.HSVToColor(hsv);
    }

    void setProgressListener(SeekBar.OnSeekBarChangeListener progressListener){
        this.progressListener = progressListener;
    }

    /**
     * Ignored: only the three-argument callback updates hsv.
     */
    @Override
    public void onColorSelected(HsvComponent component, int progress) {

    }

    @Override
    public void onColorSelected(HsvComponent component, int progress, boolean fromUser) {
        switch (component){
            case HUE:
                hsv[0] = progress;
                // The new hue goes to the saturation and value seekers. Saturation and value
                // changes only write the array.
                saturationSeeker.updateFromHsv(hsv);
                valueSeeker.updateHsv(hsv);
                break;
            case SATURATION:
                // Progress 0–100 maps to 0–1, so 45 becomes 0.45.
                hsv[1] = (float)progress / 100;
                break;
            case VALUE:
                hsv[2] = (float)progress / 100;
                break;
        }
        // The SeekBar argument is always null here, and progress is the raw component progress,
        // not the color.
        if(progressListener != null) progressListener.onProgressChanged(null,progress,fromUser);
    }

    public enum HsvComponent{
        HUE, SATURATION, VALUE;
    }
}
