// Stand-in for the Facebook Audience Network SDK (not available here): a load succeeds at once and
// goes stale after an hour by SystemClock; a show displays the ad and dismisses it.
package com.facebook.ads;

import android.content.Context;
import android.os.SystemClock;

public class InterstitialAd implements Ad {
    private static final long VALID_MILLIS = 60 * 60 * 1000;

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private long loadedAt;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Here a load marks the ad loaded and calls onAdLoaded before returning; the real SDK fetches
     * the ad over the network and reports later.
     */
    public void loadAd() {
        loaded = true;
        loadedAt = SystemClock.elapsedRealtime();
        listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return SystemClock.elapsedRealtime() - loadedAt > VALID_MILLIS;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onLoggingImpression(this);
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
    }
}
