/*
 * Tests the AdApi singleton against the stubbed ad networks. AdApi and the managers keep their
 * state for the whole run, so AdHost.start does the one-time init and records its timings, and
 * each test resets only what it depends on. Real sleeps of 2.1 s step past AdApi's 2-second
 * request gap. Idling the main looper runs the reloads and resets that AdApi posts. The tests
 * clear ShadowLog before an action and then read which network started through AdHost.
 */
package com.zenbevio.purchasing.googleplay.ad;

import static com.zenbevio.purchasing.googleplay.ad.AdHost.count;
import static com.zenbevio.purchasing.googleplay.ad.AdHost.idle;
import static com.zenbevio.purchasing.googleplay.ad.AdHost.logged;
import static com.zenbevio.purchasing.googleplay.ad.AdHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenbevio.purchasing.googleplay.ad.adfacebook.FacebookMgr;
import com.zenbevio.purchasing.googleplay.ad.advungle.VungleMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdApiTest {
    /**
     * This is the process-wide instance, so fields such as hasShowAd carry over from test to test;
     * tests that need it false set it themselves.
     */
    private final AdApi api = AdApi.getInstance();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Only the first call in the run does any work, so the init timings belong to whichever
        // test runs first.
        AdHost.start();
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Runs whatever the test left queued on the main looper before the next test starts.
        idle();
    }

    @Test
    public void initAdLoadsFacebookAtOnceVungleAfter5sUnityAfter10sAndOnlyOnce() {
        assertTrue(AdHost.flurryKeyLogged);
        // Facebook must load within the first second, Vungle between 4.9 and 7 s, and Unity
        // between 9.9 and 12 s after initAd. The upper bounds leave room for the 50 ms polling in
        // AdHost.
        assertTrue(AdHost.facebookAfter >= 0 && AdHost.facebookAfter < 1000);
        assertTrue(AdHost.vungleAfter >= 4900 && AdHost.vungleAfter < 7000);
        assertTrue(AdHost.unityAfter >= 9900 && AdHost.unityAfter < 12000);

        Activity first = AdApi.mActivity;
        // A second initAd must keep the first activity and log nothing, so the networks are not
        // set up twice.
        ShadowLog.clear();
        api.initAd(activity);
        idle();
        assertSame(first, AdApi.mActivity);
        assertFalse(logged("initAd"));
    }

    @Test
    public void checkCanPlayToastsWithNothingReadyAndDebouncesVideos() throws Exception {
        // Recorded in AdHost before initAd, which is the only moment in the run when no network
        // has an ad.
        assertEquals("please try later!", AdHost.toastBeforeInit);
        assertFalse(AdHost.shownBeforeInit);

        // Waits past the 2-second gap since any earlier request in this run, so the next request
        // is the first one inside a fresh gap.
        Thread.sleep(2100);
        ShadowLog.clear();
        api.checkCanPlay(activity, 2);
        assertTrue(logged("播放广告"));
        assertTrue(shown() != null);

        ShadowLog.clear();
        // Comes within 2 s of the previous request, so nothing starts.
        api.checkCanPlay(activity, 2);
        assertNull(shown());
    }

    @Test
    public void showVideoRotatesFacebookVungleAndUnity() {
        // An earlier test may have played the cached Vungle placements, so they are requested
        // again here.
        VungleMgr.getInstance(activity).RequestVungleVideos();
        String first = null;
        // Steps the rotation, idling after each show so the shown network reloads, until Facebook
        // comes up. Three steps are enough because the rotation has three networks.
        for (int i = 0; i < 3 && !"facebook".equals(first); i++) {
            ShadowLog.clear();
            api.showVideo();
            first = shown();
            idle();
        }
        assertEquals("facebook", first);

        // No idle from here on: a network that just showed stays unloaded.
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            ShadowLog.clear();
            api.showVideo();
            shown.add(shown());
            // Both Unity placements are ready, and one request shows only the first of them.
            if ("unity".equals(shown.get(i))) {
                assertEquals(0, count("Unity onUnityAdsStart=video"));
            }
        }
        // Trace: Vungle plays its first placement and leaves the other cached; Facebook is still
        // loaded from the idle before the loop; Unity's placements stay ready after a show; Vungle
        // plays its second placement; Facebook has not reloaded without an idle, so Unity is shown
        // in its place.
        assertEquals(Arrays.asList("vungle", "facebook", "unity", "vungle", "unity"), shown);
    }

    @Test
    public void showAdRotatesDebouncesAndCoolsDown() throws Exception {
        Thread.sleep(2100);
        // Another test may have left the interstitial cooldown on.
        api.hasShowAd = false;
        // Both networks are reloaded and idled so each has an ad, which lets the rotation start at
        // Facebook.
        FacebookMgr.getInstance(activity).InitAd();
        VungleMgr.getInstance(activity).RequestVungleVideos();
        idle();

        ShadowLog.clear();
        api.checkCanPlay(activity, 1);
        long shownAt = System.currentTimeMillis();
        assertTrue(logged("播放插屏广告"));
        List<String> shown = new ArrayList<String>();
        shown.add(shown());
        assertTrue(api.hasShowAd);

        ShadowLog.clear();
        // Still within 2 s of the first show, so the request is refused by the repeat guard before
        // the cooldown is checked.
        api.showAd();
        assertNull(shown());
        assertTrue(logged("防止连播，广告延迟2s后点击"));

        Thread.sleep(2100);
        ShadowLog.clear();
        // Past the 2 s gap but hasShowAd is still true, so the cooldown refuses the request.
        api.showAd();
        assertNull(shown());
        assertTrue(logged("插屏间隔20s"));

        // Sleeps until 10.3 s after the first show and then idles, so the delayed reset of
        // hasShowAd runs. For example, if 2.3 s have passed, it sleeps 8 s.
        Thread.sleep(Math.max(0, shownAt + 10300 - System.currentTimeMillis()));
        idle();
        assertFalse(api.hasShowAd);
        // Each pass clears hasShowAd and waits out the 2 s gap, so only the rotation decides which
        // network shows. The loop stops at Unity or after four shows.
        while (!shown.contains("unity") && shown.size() < 4) {
            ShadowLog.clear();
            api.showAd();
            shown.add(shown());
            api.hasShowAd = false;
            Thread.sleep(2100);
        }
        // Compared from the first Facebook show onward: the rotation goes Facebook, Vungle, Unity.
        assertEquals(Arrays.asList("facebook", "vungle", "unity"), shown.subList(shown.indexOf("facebook"), shown.size()));
    }

    @Test
    public void parseErrorToEventGivesCodeAndDescription() throws Exception {
        JSONObject event = new JSONObject(api.parseErrorToEvent(5, "timeout"));
        // The event holds exactly two keys, and the numeric code comes back as a string.
        assertEquals(2, event.length());
        assertEquals("5", event.get("error_code"));
        assertEquals("timeout", event.get("error_description"));
    }
}
