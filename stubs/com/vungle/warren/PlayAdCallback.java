// Stand-in for the Vungle SDK (not available here): callbacks of Vungle.playAd.
package com.vungle.warren;

public interface PlayAdCallback {
    void onAdStart(String id);

    void onAdEnd(String id, boolean completed, boolean isCTAClicked);

    void onError(String id, Throwable e);
}
