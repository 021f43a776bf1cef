// Small working replacement for the spotlight tutorial overlay library, which no registry here serves:
// the circle cut out of the overlay around a target.
package com.takusemba.spotlight.shape;

public class Circle {
    private final float radius;

    public Circle(float radius) {
        this.radius = radius;
    }

    /** Read by the overlay to cut the circle out. */
    public float getRadius() {
        return radius;
    }
}
