// Stand-in for the Vungle SDK (not available here): callbacks of Vungle.loadAd.
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String id);

    void onError(String id, Throwable e);
}
