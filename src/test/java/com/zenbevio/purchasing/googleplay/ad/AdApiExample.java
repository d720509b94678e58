/*
 * Runs under Robolectric with the log printed to standard output. It asks for a rewarded video
 * (adtype 2) before init, to print the toast. It then starts AdApi and drives the main looper for
 * about eleven seconds so the networks' delayed loads run. Last, it asks for one interstitial
 * (adtype 1) and four videos.
 */
package com.zenbevio.purchasing.googleplay.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host game's part: starts AdApi, then asks it for videos and an interstitial.
 * Run it with: mvn -q test -Dtest=AdApiExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdApiExample {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        AdApi api = AdApi.getInstance();

        api.checkCanPlay(activity, 2);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        api.initAd(activity);
        // 22 rounds of 500 ms come to about 11 s, past the 10 to 12 s window in which AdApiTest
        // expects Unity to become ready.
        for (int i = 0; i < 22; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
        }
        shadowOf(Looper.getMainLooper()).idle();

        int[] asks = {1, 2, 2, 2, 2};
        for (int adtype : asks) {
            api.checkCanPlay(activity, adtype);
            // 2.1 s clears the 2-second gap that AdApi keeps between requests; the idle then runs
            // any reloads the show posted.
            Thread.sleep(2100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
