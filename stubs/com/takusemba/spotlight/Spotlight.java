// Small working replacement for the spotlight tutorial overlay library, which no registry here serves:
// a full-screen overlay on the activity's decor view, dimmed in the overlay colour with the circle of
// the current target cut out and the target's text shown. It fades in; a touch inside the circle
// moves to the next target (or closes after the last), a touch outside closes it if so set.
package com.takusemba.spotlight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.takusemba.spotlight.target.SimpleTarget;

public class Spotlight {
    private final Activity activity;
    private int overlayColorRes;
    private TimeInterpolator interpolator;
    private long duration;
    private SimpleTarget[] targets = new SimpleTarget[0];
    private boolean closedOnTouchedOutside;
    private OnSpotlightStateChangedListener listener;
    private Overlay overlay;
    private int current;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    /** @param overlayColorRes a colour resource id */
    public Spotlight setOverlayColor(int overlayColorRes) {
        this.overlayColorRes = overlayColorRes;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setTargets(SimpleTarget... targets) {
        this.targets = targets != null ? targets : new SimpleTarget[0];
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressWarnings("deprecation")
    public void start() {
        if (overlay != null) return;
        int color = Build.VERSION.SDK_INT >= 23
                ? activity.getColor(overlayColorRes) : activity.getResources().getColor(overlayColorRes);
        overlay = new Overlay(color);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        show(0);
        // Only this fade-in uses the duration and interpolator. The overlay closes at once and
        // each target's circle appears without animation, unlike the library, which also animates
        // both.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(overlay, View.ALPHA, 0f, 1f);
        fadeIn.setDuration(duration);
        if (interpolator != null) fadeIn.setInterpolator(interpolator);
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) listener.onStarted();
            }
        });
        fadeIn.start();
    }

    private void show(int index) {
        current = index;
        overlay.removeAllViews();
        if (index < targets.length) {
            overlay.addView(targets[index].getView(), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        overlay.invalidate();
    }

    private void close() {
        if (overlay == null) return;
        overlay.removeAllViews();
        if (overlay.getParent() != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        if (listener != null) listener.onEnded();
    }

    private class Overlay extends FrameLayout {
        private final int color;
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(int color) {
            super(activity);
            this.color = color;
            setWillNotDraw(false);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(color);
            if (current < targets.length) {
                SimpleTarget target = targets[current];
                canvas.drawCircle(target.getPoint().x, target.getPoint().y,
                        target.getShape().getRadius(), clearPaint);
            }
            canvas.restoreToCount(layer);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return true;
            if (current < targets.length && isInside(targets[current], event.getX(), event.getY())) {
                if (current + 1 < targets.length) show(current + 1);
                else close();
            } else if (closedOnTouchedOutside) {
                close();
            }
            return true;
        }

        private boolean isInside(SimpleTarget target, float x, float y) {
            float r = target.getShape().getRadius();
            float dx = x - target.getPoint().x;
            float dy = y - target.getPoint().y;
            return dx * dx + dy * dy <= r * r;
        }
    }
}
