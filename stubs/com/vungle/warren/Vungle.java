// Stand-in for the Vungle SDK (not available here): init always succeeds, a load after init
// caches its placement at once, and a play shows a cached placement through to its end.
package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    private static boolean initialized = false;
    private static final Set<String> cached = new HashSet<String>();

    /**
     * Ignores the app id and context and succeeds at once; the real SDK initializes asynchronously
     * and can fail.
     */
    public static void init(String appId, Context context, InitCallback callback) {
        initialized = true;
        callback.onSuccess();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(String id, LoadAdCallback callback) {
        if (!initialized) {
            callback.onError(id, new VungleException(VungleException.NOT_INITIALIZED));
            return;
        }
        cached.add(id);
        callback.onAdLoad(id);
    }

    public static boolean canPlayAd(String id) {
        return initialized && cached.contains(id);
    }

    public static void playAd(String id, AdConfig config, PlayAdCallback callback) {
        if (!canPlayAd(id)) {
            int code = initialized ? VungleException.NOT_CACHED : VungleException.NOT_INITIALIZED;
            callback.onError(id, new VungleException(code));
            return;
        }
        cached.remove(id);
        callback.onAdStart(id);
        callback.onAdEnd(id, true, false);
    }
}
