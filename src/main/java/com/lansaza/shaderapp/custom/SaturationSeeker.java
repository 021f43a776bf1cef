/*
 * Horizontal saturation slider: a rounded track painted with a 100-stop gradient from white to
 * full colour, with a filled white thumb. It starts on hue 119, and updateFromHsv repaints the
 * gradient for another hue. onSizeChanged derives the padding and track bounds from the view
 * height, positions the thumb and builds the paints. A touch down or drag moves the thumb, maps x
 * to a saturation percentage and notifies the listener with a true flag, while setProgress
 * notifies with false. Debug logging traces the conversions, the colour stops and each draw.
 */
package com.lansaza.shaderapp.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lansaza.shaderapp.listener.ColorChangeListener;
import com.lansaza.shaderapp.utils.ColorUtils;

public class SaturationSeeker extends View {

    private ColorChangeListener valueListener;

    private int[] satColors;
    private RectF bounds;

    private Paint trackPaint;
    private Paint thumbPaint;

    /**
     * Starting at 100 places the thumb at the track's right end.
     */
    private int progress = 100; // 0-100%
    private int padding = 16;
    private int viewWidth;
    private int viewHeight;
    /**
     * -1 makes onDraw recompute the thumb from progress.
     */
    private float thumbX;

    public SaturationSeeker(Context context) {
        this(context, null);
    }

    public SaturationSeeker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaturationSeeker(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SaturationSeeker(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setWillNotDraw(false);
        initState();
    }

    /**
     * Each percent spans (width - 2*padding)/100 pixels. With width 400 and height 40, padding is
     * 20 and the unit is 3.6, so x = 200 gives (200 - 20)/3.6 = 50. The clamped track ends give 0
     * and 100.
     */
    private int positionToSaturation(float position) {
        float unit = (viewWidth - padding * 2) / (float) satColors.length;
        int sat = (int) ((position - padding) / unit);
        Log.d("HSVSeeker", "getSatByThumbPos: " + sat + " unit " + unit);
        return sat;
    }

    private void updateShader() {

        // The gradient runs from the track's top-left to its bottom-right corner, so on a short,
        // wide track it changes almost entirely along x.
        Shader shader = new LinearGradient(
                bounds.left,
                bounds.top,
                bounds.right,
                bounds.bottom,
                satColors,
                null,
                Shader.TileMode.REPEAT);
        if (trackPaint != null) {
            trackPaint.setShader(shader);
        }
    }

    /**
     * Inverse of positionToSaturation: 50 with a 3.6-pixel unit and padding 20 lands at x = 200.
     */
    private float saturationToPosition(float progress) {
        float unit = ((viewWidth - padding * 2) / (float) satColors.length);
        float offset = unit * progress;
        Log.d("HSVSeeker", "getThumbPosBySat " + progress + " unit " + unit + " mThumbPos " + (offset + padding));
        return offset + padding;
    }

    private void initState() {
        satColors = new int[100];
        bounds = new RectF(0, 0, getWidth(), getHeight());
        fillSaturationColors();
    }

    /**
     * Saturation i/100 runs from 0 to 0.99 at full value and hue 119, so the left end is white.
     */
    private void fillSaturationColors() {
        float[] hsv = new float[3];
        hsv[0] = 119f;
        hsv[2] = 1;
        for (int i = 0; i < satColors.length; i++) {
            hsv[1] = i / (float)satColors.length;
            satColors[i] = Color.HSVToColor(hsv);
            Log.d("HSVSeeker", "initSaturationColors: " + ColorUtils.toHashHex(satColors[i]));
        }
    }

    private void initPaints() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setDither(true);
        trackPaint.setStyle(Paint.Style.FILL);

        updateShader();

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setDither(true);
        // The style is FILL, so the circle is a solid disc and this stroke width does not change
        // it.
        thumbPaint.setStrokeWidth(viewHeight / 2);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(4f, 0f, 1f, 0x90000000);
    }

    private void setSelectedSat(int sat) {
        if (progress != sat) {
            progress = sat;
            // Sentinel so the next onDraw places the thumb from the new saturation.
            thumbX = -1;

            invalidate();
            // callback
            if (valueListener != null)
                valueListener.onColorSelected(HsvSeekerHandler.HsvComponent.SATURATION, progress, false);
        }
    }

    /**
     * Rebuilds the gradient for the hue in hsv[0]. Saturation and value in hsv are ignored,
     * value is fixed at 1, and progress is unchanged.
     */
    public void updateFromHsv(float[] hsv) {
        float hue = hsv[0];
        float value = 1;
        float[] stopHsv = new float[3];
        stopHsv[0] = hue;
        stopHsv[2] = value;
        for (int i = 0; i < satColors.length; i++) {
            stopHsv[1] = i / (float)satColors.length;
            satColors[i] = Color.HSVToColor(stopHsv);
            Log.d("SaturationSeeker", "updateSeekerByNewHSV : " + ColorUtils.toHashHex(satColors[i]));
        }
        // A fresh shader is built from the refilled stops and the view is redrawn; the thumb
        // position is left as it was.
        updateShader();
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("HSVSeeker", "onDraw: working");
        super.onDraw(canvas);
        if (thumbX == -1) {
            thumbX = saturationToPosition(progress);
        }

        canvas.drawRoundRect(bounds, viewHeight / 2, viewHeight / 2, trackPaint);
        // The thumb radius is the track height divided by 1.35, so the disc is larger than the
        // track: a 20-pixel track gives a radius of about 14.8.
        canvas.drawCircle(thumbX, viewHeight / 2f, (bounds.bottom - bounds.top) / 1.35f, thumbPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("HSVSeeker", "onSizeChanged: " + w + " and " + h + " | old W " + oldw + " and " + oldh);
        viewWidth = w;
        viewHeight = h;
        // Same chained layout as HueSeeker: padding is half the height rounded, the track's left
        // edge equals padding, and top and bottom are inset by half of it.
        float vertInset = bounds.top = (bounds.left = (padding = (int) (h / 2f + .5f))) / 2f;
        bounds.right = w - padding;
        bounds.bottom = h - vertInset;
        thumbX = saturationToPosition(progress);

        // Rebuilt on each resize because the gradient endpoints depend on the bounds.
        initPaints();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

            // Down falls through to move, so a tap jumps the thumb to the touch point.
            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                if (x < bounds.left) {
                    x = bounds.left;
                } else if (x > bounds.right) {
                    x = bounds.right;
                }
                thumbX = x;
                progress = positionToSaturation(x);

                Log.d("HSVSeeker", "onTouchEvent mThumbPos" + thumbX + " sat = " + progress);

                invalidate();

                // callback
                if (valueListener != null)
                    valueListener.onColorSelected(HsvSeekerHandler.HsvComponent.SATURATION, progress, true);
                break;
            }
        }
        // Every event is claimed, including up and cancel, which change nothing here.
        return true;
    }

    public void setOnSeekerValueChangedListener(ColorChangeListener l) {
        this.valueListener = l;
    }

    public void setProgress(int sat) {
        setSelectedSat(sat);
    }
}
