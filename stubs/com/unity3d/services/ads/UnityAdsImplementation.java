// Stand-in for the Unity Ads SDK (not available here): initialize makes the game's default
// placements ready, and a show plays a ready placement through to its end.
package com.unity3d.services.ads;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.LinkedHashSet;
import java.util.Set;

public class UnityAdsImplementation {
    private static final String[] DEFAULT_PLACEMENTS = {"video", "rewardedVideo"};

    private static final Set<String> ready = new LinkedHashSet<String>();
    private static IUnityAdsListener listener = null;

    /**
     * Ignores the activity and game id and makes both placements ready at once; real Unity Ads
     * initializes asynchronously over the network.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        for (String placementId : DEFAULT_PLACEMENTS) {
            ready.add(placementId);
            listener.onUnityAdsReady(placementId);
        }
    }

    public static boolean isReady() {
        return !ready.isEmpty();
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        if (!ready.contains(placementId)) {
            listener.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, placementId + " is not ready");
            return;
        }
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, UnityAds.FinishState.COMPLETED);
    }
}
