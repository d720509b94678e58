/*
 * Tests FacebookMgr's reload rules against the stubbed SDK, where a load succeeds before
 * returning. Errors are faked by calling the manager's own listeners. The paused main looper and
 * idleFor show when delayed reloads run. idleFor also moves SystemClock forward, which the
 * interstitial stub uses to decide when an ad goes stale.
 */
package com.zenbevio.purchasing.googleplay.ad.adfacebook;

import static com.zenbevio.purchasing.googleplay.ad.AdHost.idle;
import static com.zenbevio.purchasing.googleplay.ad.AdHost.logged;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.AdHost;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookMgrTest {
    private static final String VIDEO_LOADED = "onAdLoaded:YOUR_FB_VIDEO_PLACEMENT_ID";
    private static final String AD_LOADED = "onAdLoaded:YOUR_FB_INTERSTITIAL_PLACEMENT_ID";

    private FacebookMgr fb;
    /**
     * Ad has a single method, so a lambda can stand for the failed ad.
     */
    private final Ad ad = () -> "test";

    @Before
    public void setUp() throws Exception {
        AdHost.start();
        fb = FacebookMgr.getInstance(AdApi.mActivity);
        // Reloads both placements so each test starts with loaded ads, whatever an earlier test
        // showed.
        fb.InitAd();
        idle();
    }

    @After
    public void tearDown() {
        idle();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void errorsInTheRetrySetReloadAfterAMinuteOthersAtOnceOrNever() {
        for (int code : new int[]{1000, 1001, 1002, 2000, 2001}) {
            ShadowLog.clear();
            // Each of these codes must queue a reload of both placements that runs only after a
            // full minute.
            fb.videoAdListener.onError(ad, new AdError(code, "no fill"));
            fb.interstitialAdListener.onError(ad, new AdError(code, "no fill"));
            idle();
            assertFalse(logged(VIDEO_LOADED) || logged(AD_LOADED));
            idleFor(60);
            assertTrue(logged(VIDEO_LOADED) && logged(AD_LOADED));
        }

        ShadowLog.clear();
        // Code 3001 reloads the video at once and never reloads the interstitial, even after a
        // minute.
        fb.videoAdListener.onError(ad, new AdError(3001, "internal"));
        fb.interstitialAdListener.onError(ad, new AdError(3001, "internal"));
        idle();
        assertTrue(logged(VIDEO_LOADED));
        idleFor(60);
        assertFalse(logged(AD_LOADED));
    }

    @Test
    public void shownOrStaleAdsAreLoadedAgain() {
        assertTrue(fb.CanPlay(FacebookMgr.SHOW_AD));
        AdApi.getInstance().hasShowAd = false;
        // Showing sets hasShowAd and unloads the interstitial. Its reload runs after 30 s: not yet
        // at 29 s, done at 30 s.
        fb.ShowAd();
        assertTrue(AdApi.getInstance().hasShowAd);
        assertFalse(fb.CanPlay(FacebookMgr.SHOW_AD));
        idleFor(29);
        assertFalse(fb.CanPlay(FacebookMgr.SHOW_AD));
        idleFor(1);
        assertTrue(fb.CanPlay(FacebookMgr.SHOW_AD));

        // After 61 minutes the loaded ad is older than the stub's hour, so CanPlay reports false
        // and queues a reload, which the next idle runs.
        idleFor(61 * 60);
        assertFalse(fb.CanPlay(FacebookMgr.SHOW_AD));
        idle();
        assertTrue(fb.CanPlay(FacebookMgr.SHOW_AD));

        assertTrue(fb.CanPlay(FacebookMgr.SHOW_VIDEO));
        // The video reloads as soon as the looper idles, with no delay.
        fb.ShowVideo();
        assertFalse(fb.CanPlay(FacebookMgr.SHOW_VIDEO));
        idle();
        assertTrue(fb.CanPlay(FacebookMgr.SHOW_VIDEO));
    }

    @Test
    public void isInstallLooksUpThePackageBeforeAnAmpersand() {
        Context context = RuntimeEnvironment.getApplication();
        String own = context.getPackageName();
        assertTrue(fb.isInstall(context, own));
        // Only the package name before the ampersand is looked up, and null gives false.
        assertTrue(fb.isInstall(context, own + "&referrer=ad"));
        assertFalse(fb.isInstall(context, "com.example.missing&referrer=ad"));
        assertFalse(fb.isInstall(context, null));
    }
}
