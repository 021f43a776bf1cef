/*
 * Decides when to request an interstitial ad by counting ticks or events against a loop size,
 * using one shared instance. That instance's counter and remaining budget persist across every
 * caller of getInstance. showAd resets the counter and picks setup or preload based on the ad
 * state checks.
 */
package com.lansaza.shaderapp.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAdManager {
    /**
     * Creates the instance on the first call only, but runs initAd with the given context on every
     * call.
     */
    public static InterstitialAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }

        // Init Ads on Context Instance
        instance.initAd(context);

        return instance;
    }

    public interface AdCallback {
        void onAdDismissed();
    }

    private static InterstitialAdManager instance;
    private AdCallback callback;
    /**
     * remaining caps how many ads recordTick can trigger until reset(); counter counts calls since
     * the last showAd.
     */
    private int remaining = 17;
    private int counter = 1;

    InterstitialAdManager() {

    }

    public void reset() {
        callback = null;
        counter = 1;
        remaining = 17;
    }

    /**
     * With loops 3, counter goes 1→2→3, shows at 3 and resets to 0, then shows again after three
     * more ticks; loops 0 would divide by zero.
     */
    public void recordTick(int loops) {
        if(remaining == 0) return;
        counter++;
        if(counter%loops != 0) return;
        showAd();
        remaining--;
    }

    public void showAd() {
        Log.d("InterstitialAdCtrlr", "showInterstitialAd: SHOW request");
        counter = 0;

        // Check if an ad is loaded
        if(isAdLoaded()) setupAd(null);
        else if(!isAdBlocked()) preloadAd(null);
        else setupAd(null);
    }

    /**
     * Ignores the remaining budget and also fires once counter passes twice the loop size, e.g.
     * loops 5 fires at 5 or above 10.
     */
    public void recordEvent(int loops) {
        counter++;
        if(counter%loops == 0 || counter > loops * 2) {
            showAd();
        }
    }

    private void initAd(Context context) {
    }

    private void preloadAd(Context context) {
    }

    private boolean isAdLoaded() {
        return false;
    }

    private boolean isAdBlocked() {
        return false;
    }

    private void setupAd(Context context) {
    }
}
