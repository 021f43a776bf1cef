/*
 * Draws a slider by hand: a rounded track filled with a gradient of 100 colours that share one hue
 * at full saturation, with brightness stepping from 0 to 0.99, plus a white circular thumb.
 * onSizeChanged must run before drawing, because it lays out the track and creates the paints from
 * the measured size. Touches and setProgress both change the value and report it to the
 * ColorChangeListener as the VALUE component, passing true from touch and false from setProgress.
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

public class ValueSeeker extends View {

    private int width, height;

    private int[] valueColors;

    private Paint trackPaint, thumbPaint;

    private RectF trackRect;
    /**
     * -1 is a marker telling onDraw to recompute the thumb position from value.
     */
    private float thumbPos;

    /**
     * Steps along the 100-colour gradient; 100 puts the thumb at the track's right edge.
     */
    private int value = 100;
    private int padding = 16;

    private ColorChangeListener listener;

    public ValueSeeker(Context context) {
        this(context, null);

    }

    public ValueSeeker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValueSeeker(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ValueSeeker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setWillNotDraw(false);
        init();
    }

    /**
     * Splits the track width into one unit per gradient colour. For a 600 by 40 view: padding 20,
     * track 560, unit 5.6, so value 50 lands at x 300 and value 100 at x 580.
     */
    private float valueToThumbPos(float value) {
        float trackWidth = width - padding * 2;
        float unit = trackWidth / valueColors.length;
        float offset = value * unit;
        float position = padding + offset;

        Log.d("HSVSeeker", "getThumbPosByValue " + value + " unit " + unit + " mThumbPos " + position);

        return position;
    }

    private void updateGradient() {
        // Runs from the origin to the track's bottom-right corner; trackPaint is null before the
        // first onSizeChanged, and the shader is then dropped.
        Shader gradient = new LinearGradient(0, 0, trackRect.right, trackRect.bottom,
                valueColors, null, Shader.TileMode.REPEAT);
        if (trackPaint != null) {
            trackPaint.setShader(gradient);
        }

    }

    /**
     * The inverse of valueToThumbPos, truncated: with the numbers above, x 300 gives 280 / 5.6 =
     * 50.
     */
    private int thumbPosToValue(float position) {
        float trackWidth = width - padding * 2;
        float unit = trackWidth / valueColors.length;
        int newValue = (int) ((position - padding) / unit);

        Log.d("HSVSeeker", "getValueByThumbPos: " + newValue + " unit " + unit);
        return newValue;
    }

    private void init() {
        valueColors = new int[100];
        // getWidth() and getHeight() are still 0 here; onSizeChanged fills in the real bounds.
        trackRect = new RectF(0, 0, getWidth(), getHeight());
        initValueColors();

    }

    private void initValueColors() {
        float[] hsv = new float[3];
        hsv[0] = 119;
        hsv[1] = 1f;
        for (int i = 0; i < valueColors.length; i++) {
            hsv[2] = i / 100.0f;
            valueColors[i] = Color.HSVToColor(hsv);
            Log.d("HSVSeeker", "initValueColors: " + ColorUtils.toHashHex(valueColors[i]));
        }

    }

    private void initPaints() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setDither(true);
        trackPaint.setStyle(Paint.Style.FILL);
        updateGradient();

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setDither(true);
        thumbPaint.setStrokeWidth(height / 2);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2, 0, 3, 0x90000000);
    }

    /**
     * Only a changed value causes a redraw and a listener call; resetting thumbPos to -1 makes
     * onDraw derive the thumb from the new value.
     */
    private void setSelectedValue(int newValue) {
        if (value != newValue) {
            this.value = newValue;
            this.thumbPos = -1;
            invalidate();

            if (listener != null) listener.onColorSelected(HsvSeekerHandler.HsvComponent.VALUE, value, false);
        }
    }

    /**
     * Only the hue of hsv is used; saturation is forced to 1 and brightness runs over the 100
     * steps, as in initValueColors.
     */
    public void updateHsv(float[] hsv) {
        float[] tempHsv = new float[3];
        tempHsv[0] = hsv[0];
        tempHsv[1] = 1f;
        for (int i = 0; i < valueColors.length; i++) {
            tempHsv[2] = i / 100.0f;
            valueColors[i] = Color.HSVToColor(tempHsv);
            Log.d("ValueSeeker", "updateSeekerByNewHSV : " + ColorUtils.toHashHex(valueColors[i]));
        }
        updateGradient();
        invalidate();
    }

    public int getProgress() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("HSVSeeker", "onDraw: working");
        super.onDraw(canvas);
        if (thumbPos == -1) {
            thumbPos = valueToThumbPos(value);
        }
        // A corner radius of half the height rounds the ends fully; the thumb radius is the track
        // thickness divided by 1.35, about 14.8 px for a 40 px tall view.
        canvas.drawRoundRect(trackRect, height / 2, height / 2, trackPaint); // draw track

        // draw thumb
        canvas.drawCircle(thumbPos, height / 2f, (trackRect.bottom - trackRect.top) / 1.35f, thumbPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Log.d("HSVSeeker", "onSizeChanged: " + w + " and " + h + " | old W " + oldw + " and " + oldh);

        width = w;
        height = h;
        RectF r = trackRect;
        // For 600 by 40 this gives padding 20 and a track at left 20, top 10, right 580, bottom
        // 30, half the view's height and centred vertically.
        padding = (int) (height / 2f + 0.5f);
        r.left = padding;
        r.top = r.left / 2f;
        r.right = w - padding;
        r.bottom = h - r.top;
        thumbPos = valueToThumbPos(value);
        // Paints are rebuilt on every size change so the gradient spans the new track.
        initPaints();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float px = event.getX();
            // Clamping to the track keeps values between 0 and 100. value is set directly rather
            // than through setSelectedValue, so the listener hears every down and move event, even
            // ones that repeat a value.
            px = px < trackRect.left ? trackRect.left : (px > trackRect.right ? trackRect.right : px);

            thumbPos = px;
            value = thumbPosToValue(px);
            Log.d("HSVSeeker", "onTouchEvent mThumbPos" + thumbPos + " value = " + value);
            invalidate();
            if (listener != null) listener.onColorSelected(HsvSeekerHandler.HsvComponent.VALUE, value, true);
        }
        // Consuming every event, ACTION_DOWN included, keeps the move events that follow coming to
        // this view.
        return true;
    }

    public void setProgress(int progress) {
        setSelectedValue(progress);
    }

    public void setOnSeekerValueChangedListener(ColorChangeListener listener) {
        this.listener = listener;
    }
}
