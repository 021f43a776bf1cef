/*
 * Receives a progress value for one HsvSeekerHandler.HsvComponent; the second overload also passes
 * a fromUser flag.
 */
package com.lansaza.shaderapp.listener;

import com.lansaza.shaderapp.custom.HsvSeekerHandler;

public interface ColorChangeListener {
    public void onColorSelected(HsvSeekerHandler.HsvComponent component, int progress);
    public void onColorSelected(HsvSeekerHandler.HsvComponent component, int progress, boolean fromUser);
}
