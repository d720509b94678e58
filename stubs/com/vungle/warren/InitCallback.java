// Stand-in for the Vungle SDK (not available here): callbacks of Vungle.init.
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable e);

    void onAutoCacheAdAvailable(String placementId);
}
