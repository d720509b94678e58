/*
 * Tests UnityMgr against the stub, where init makes both placements ready and they stay ready
 * after a show. The stub keeps its ready set in a private static field. One test reaches that
 * field by reflection to hide the rewarded placement for a moment, and puts it back in finally so
 * later tests see both placements again.
 */
package com.zenbevio.purchasing.googleplay.ad.adunity;

import static com.zenbevio.purchasing.googleplay.ad.AdHost.idle;
import static com.zenbevio.purchasing.googleplay.ad.AdHost.logged;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.services.ads.UnityAdsImplementation;
import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.AdHost;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityMgrTest {
    private UnityMgr unity;

    @Before
    public void setUp() throws Exception {
        AdHost.start();
        unity = UnityMgr.getInstance(AdApi.mActivity);
    }

    @After
    public void tearDown() {
        idle();
    }

    @Test
    public void initAdAndInitVideoDoNotInitializeAgain() {
        // AdHost already initialized Unity, so InitAd and InitVideo must not initialize again, and
        // both kinds stay playable.
        ShadowLog.clear();
        unity.InitAd();
        unity.InitVideo();
        assertFalse(logged("Unity init"));
        assertTrue(unity.CanPlay(UnityMgr.AD) && unity.CanPlay(UnityMgr.VIDEO));
    }

    @Test
    public void showVideoFallsBackToVideoAndAFinishedAdStartsTheCooldown() throws Exception {
        // The network has no rewarded video to give for a moment.
        Field field = UnityAdsImplementation.class.getDeclaredField("ready");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Set<String> ready = (Set<String>) field.get(null);
        ready.remove("rewardedVideo");
        try {
            AdApi.getInstance().hasShowAd = false;
            ShadowLog.clear();
            // With the rewarded placement gone, ShowVideo falls back to "video". The stub finishes
            // it as completed at once, which must turn the cooldown on.
            unity.ShowVideo();
            assertTrue(logged("Unity onUnityAdsStart=video"));
            assertTrue(AdApi.getInstance().hasShowAd);
        } finally {
            ready.add("rewardedVideo");
        }
        ShadowLog.clear();
        // With both placements ready again, the rewarded one is chosen and "video" is not shown.
        unity.ShowVideo();
        assertTrue(logged("Unity onUnityAdsStart=rewardedVideo"));
        assertFalse(logged("Unity onUnityAdsStart=video"));
    }
}
