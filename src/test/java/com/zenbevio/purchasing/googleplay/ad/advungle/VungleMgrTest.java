/*
 * Tests VungleMgr against the stub, where a load caches a placement at once and a play removes it
 * from the cache. setUp requests both placements, so each test starts with REWARD and DEFAULT
 * cached. The manager's log lines show which placement is loaded or played. One test reaches the
 * manager's private load callback by reflection to feed it errors.
 */
package com.zenbevio.purchasing.googleplay.ad.advungle;

import static com.zenbevio.purchasing.googleplay.ad.AdHost.idle;
import static com.zenbevio.purchasing.googleplay.ad.AdHost.logged;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;
import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.AdHost;
import com.zenbevio.purchasing.googleplay.ad.adunity.UnityMgr;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VungleMgrTest {
    private static final String REWARD = "REWARD-6263218";
    private static final String DEFAULT = "DEFAULT-7562026";

    private VungleMgr vungle;

    @Before
    public void setUp() throws Exception {
        AdHost.start();
        vungle = VungleMgr.getInstance(AdApi.mActivity);
        vungle.RequestVungleVideos();
    }

    @After
    public void tearDown() {
        idle();
    }

    @Test
    public void canPlayRequestsEveryVideoPlacementWhenTheFirstCannotPlay() {
        // These two shows use up both cached placements without an idle, so neither has reloaded.
        vungle.ShowVideo();
        vungle.ShowAd();
        ShadowLog.clear();
        // The first placement cannot play, so CanPlay answers false and requests every video
        // placement. The stub caches them at once, so the next call is true.
        assertFalse(vungle.CanPlay(UnityMgr.VIDEO));
        assertTrue(logged("onAdLoad vungle id = " + REWARD) && logged("onAdLoad vungle id = " + DEFAULT));
        assertTrue(vungle.CanPlay(UnityMgr.VIDEO));
    }

    @Test
    public void showVideoPlaysTheFirstPlayablePlacementAndAnEndedAdReloadsIt() {
        AdApi.getInstance().hasShowAd = false;
        ShadowLog.clear();
        // Plays REWARD, the first playable placement, and turns the cooldown on. After the idle
        // only REWARD, the placement that ended, is loaded again.
        vungle.ShowVideo();
        assertTrue(logged("Vungle PLACEMENT_ID=" + REWARD));
        assertTrue(AdApi.getInstance().hasShowAd);
        idle();
        assertTrue(logged("onAdLoad vungle id = " + REWARD));
        assertFalse(logged("onAdLoad vungle id = " + DEFAULT));

        // This show plays the reloaded REWARD. With no idle after it, the next show finds only
        // DEFAULT cached.
        vungle.ShowVideo();
        ShadowLog.clear();
        vungle.ShowVideo();
        assertTrue(logged("Vungle PLACEMENT_ID=" + DEFAULT));
    }

    @Test
    public void errorCode9StartsInitAgain() throws Exception {
        Field field = VungleMgr.class.getDeclaredField("vungleLoadAdCallback");
        field.setAccessible(true);
        LoadAdCallback callback = (LoadAdCallback) field.get(vungle);
        ShadowLog.clear();
        // A not-cached error (code 10) must not restart init.
        callback.onError(REWARD, new VungleException(VungleException.NOT_CACHED));
        assertFalse(logged("vungle init success"));
        // Only code 9 makes the manager call init again. The stub completes init at once, so its
        // success message is logged right away.
        callback.onError(REWARD, new VungleException(9));
        assertTrue(logged("vungle init success"));
    }
}
