// Small working replacement for the spotlight tutorial overlay library, which no registry here serves:
// told when the overlay starts and when it is closed.
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {
    void onStarted();

    void onEnded();
}
