/*
 * Horizontal hue slider drawn as a rounded track filled with a 360-stop rainbow gradient and a
 * white ring thumb. onSizeChanged derives the padding and track bounds from the view height,
 * places the thumb and builds the paints, so drawing depends on a size having been set. Dragging
 * clamps the touch to the track, converts x to a hue and reports it to the listener with a true
 * flag. setProgress reports with false, and lifting or cancelling sends the final hue through the
 * two-argument callback.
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
import android.view.MotionEvent;
import android.view.View;

import com.lansaza.shaderapp.listener.ColorChangeListener;

public class HueSeeker extends View {

    private ColorChangeListener valueListener;

    private int[] hueColors;
    private RectF bounds;

    private Paint trackPaint;
    private Paint thumbPaint;

    /**
     * Selected hue in whole degrees, starting at 225.
     */
    private int progress = 225;
    /**
     * Replaced in onSizeChanged by half the view height, rounded.
     */
    private int padding = 16;
    private int viewWidth;
    private int viewHeight;
    /**
     * -1 marks it stale, so onDraw recomputes it from progress.
     */
    private float thumbX;

    public HueSeeker(Context context) {
        this(context, null);
    }

    public HueSeeker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HueSeeker(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public HueSeeker(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initState();
    }

    /**
     * Inverse of hueToPosition: each degree spans (width - 2*padding)/360 pixels. With width 400
     * and height 40, padding is 20 and one degree is 1 pixel, so x = 245 maps to 225. The clamped
     * range runs from 0 at the left edge to 360 at the right.
     */
    private int positionToHue(float position) {
        return (int) ((position - padding) /
                ((viewWidth - padding * 2) / (float) hueColors.length));
    }

    private void updateShader() {
        // The gradient runs across the track, from bounds.left to bounds.right, as positionToHue does.
        Shader shader = new LinearGradient(bounds.left, 0, bounds.right, 0, hueColors, null, Shader.TileMode.REPEAT);
        if (trackPaint != null) {
            trackPaint.setShader(shader);
        }
    }

    private float hueToPosition(float progress) {
        return ((viewWidth - padding * 2) /
                (float) hueColors.length) * progress + padding;
    }

    private void initState() {
        setWillNotDraw(false);
        hueColors = new int[360];
        bounds = new RectF(0, 0, getWidth(), getHeight());
        fillHueColors();
    }

    /**
     * Full saturation and 0.9 value across hues 0 to 359, one stop per degree.
     */
    private void fillHueColors() {
        float[] hsv = new float[3];
        hsv[1] = 1f;
        hsv[2] = .9f;
        for (int i = 0; i < hueColors.length; i++) {
            hsv[0] = i;
            hueColors[i] = Color.HSVToColor(hsv);
        }
    }

    private void initPaints() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setDither(true);
        trackPaint.setStyle(Paint.Style.FILL);

        updateShader();

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setDither(true);

        // The ring is a third of the track height thick, so this must run after onSizeChanged has
        // set the bounds.
        thumbPaint.setStrokeWidth((bounds.bottom - bounds.top) / 3f);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2f, 2f, 2f, 0x90000000);
    }

    private void setSelectedHue(int hue) {
        if (progress != hue) {
            progress = hue;
            // Sentinel so the next onDraw places the thumb from the new hue.
            thumbX = -1;

            invalidate();
            // callback
            if (valueListener != null)
                valueListener.onColorSelected(HsvSeekerHandler.HsvComponent.HUE, progress, false);
        }
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (thumbX == -1) {
            thumbX = hueToPosition(progress);
        }

        canvas.drawRoundRect(bounds, viewHeight / 2, viewHeight / 2, trackPaint);
        canvas.drawCircle(thumbX, viewHeight / 2f, (bounds.bottom - bounds.top) / 2f, thumbPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Chained assignment: padding becomes half the height rounded, the track's left edge
        // equals padding, and the top inset is half of that. For h = 40 this gives padding 20,
        // left 20, top 10, bottom 30 and right w - 20.
        float vertInset = bounds.top = (bounds.left = (padding = (int) (h / 2f + .5f))) / 2f;
        bounds.right = w - padding;
        bounds.bottom = h - vertInset;
        thumbX = hueToPosition(progress);

        // Paints are rebuilt on every size change because the gradient and ring width depend on
        // the new bounds.
        initPaints();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Down and other actions are not handled, but returning true still claims the gesture so
        // move events keep arriving.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (valueListener != null)
                    valueListener.onColorSelected(HsvSeekerHandler.HsvComponent.HUE, progress);
                break;

            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                if (x < bounds.left) {
                    x = bounds.left;
                } else if (x > bounds.right) {
                    x = bounds.right;
                }
                thumbX = x;
                progress = positionToHue(x);

                invalidate();

                // callback
                if (valueListener != null)
                    valueListener.onColorSelected(HsvSeekerHandler.HsvComponent.HUE, progress, true);
                break;
            }
        }
        return true;
    }

    public void setOnSeekerValueChangedListener(ColorChangeListener l) {
        this.valueListener = l;
    }

    public void setProgress(int hue) {
        setSelectedHue(hue);
    }
}
