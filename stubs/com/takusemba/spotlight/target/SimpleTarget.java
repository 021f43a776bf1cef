// Small working replacement for the spotlight tutorial overlay library, which no registry here serves:
// one target: a point with a circle around it, and a title and description shown at the overlay point.
package com.takusemba.spotlight.target;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.takusemba.spotlight.shape.Circle;

/**
 * A spotlight target: the cut-out centre and circle the overlay reads, and a title and description
 * panel placed at the overlay point.
 */
public class SimpleTarget {
    private final PointF point;
    private final Circle shape;
    private final View view;

    private SimpleTarget(PointF point, Circle shape, View view) {
        this.point = point;
        this.shape = shape;
        this.view = view;
    }

    /** Read by the overlay: the centre of the cut-out circle. */
    public PointF getPoint() {
        return point;
    }

    /** Read by the overlay: the cut-out circle. */
    public Circle getShape() {
        return shape;
    }

    public View getView() {
        return view;
    }

    public static class Builder {
        private final Activity activity;
        private final PointF point = new PointF();
        private final PointF overlayPoint = new PointF();
        private Circle shape = new Circle(100f);
        private CharSequence title;
        private CharSequence description;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPoint(float x, float y) {
            point.set(x, y);
            return this;
        }

        public Builder setShape(Circle shape) {
            this.shape = shape;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setOverlayPoint(float x, float y) {
            overlayPoint.set(x, y);
            return this;
        }

        /**
         * The stub builds the panel in code with white 22sp and 16sp text; the library inflates
         * its own layout resource instead.
         */
        public SimpleTarget build() {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(text(title, 22, Typeface.DEFAULT_BOLD));
            layout.addView(text(description, 16, Typeface.DEFAULT));
            layout.setX(overlayPoint.x);
            layout.setY(overlayPoint.y);
            return new SimpleTarget(new PointF(point.x, point.y), shape, layout);
        }

        private TextView text(CharSequence value, int sizeSp, Typeface typeface) {
            TextView view = new TextView(activity);
            view.setText(value);
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            view.setTypeface(typeface);
            return view;
        }
    }
}
