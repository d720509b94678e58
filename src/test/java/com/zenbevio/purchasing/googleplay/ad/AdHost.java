/*
 * start runs the host game's steps once, guarded by a static flag. It idles the main looper every
 * 50 ms for up to 15 s after initAd so delayed network setup can fire, and records how many
 * milliseconds each network took to become ready. It stops as soon as Unity is ready. The log
 * helpers read ShadowLog by exact message, so callers clear the log before the action they check.
 */
package com.zenbevio.purchasing.googleplay.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.ads.UnityAds;
import com.zenbevio.purchasing.googleplay.ad.adfacebook.FacebookMgr;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host game's part once for the whole run, since AdApi and the managers keep their
 * state between tests: asks for a video before any network loads, then starts AdApi and notes
 * what it saw, so that every test holds whichever of them runs first.
 */
public class AdHost {
    public static String toastBeforeInit;
    public static boolean shownBeforeInit;
    public static boolean flurryKeyLogged;
    /**
     * Stays -1 when the network was not seen ready within the 15-second poll.
     */
    public static long facebookAfter = -1;
    public static long vungleAfter = -1;
    public static long unityAfter = -1;
    private static boolean started = false;

    public static void start() throws InterruptedException {
        if (started) {
            return;
        }
        started = true;
        Activity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ShadowLog.clear();
        // Runs before initAd, so the toast and play log show how AdApi answers when no network is
        // loaded.
        AdApi.getInstance().checkCanPlay(activity, 2);
        toastBeforeInit = ShadowToast.getTextOfLatestToast();
        shownBeforeInit = logged("播放广告");
        // A baseline, so only the Vungle init that initAd causes is timed: if one success is
        // already logged, vungleAfter is set when the count reaches two.
        int vungleInits = count("vungle init success");

        AdApi.getInstance().initAd(activity);
        long begin = System.currentTimeMillis();
        // Unity is the last network expected to get ready, at about 10 s, so the poll ends there
        // or after 15 s if it never does.
        while (unityAfter < 0 && System.currentTimeMillis() - begin < 15000) {
            Thread.sleep(50);
            // Runs every main-looper task whose time has come, which is how AdApi's delayed loads
            // get to fire during the real sleeps.
            idle();
            long after = System.currentTimeMillis() - begin;
            if (facebookAfter < 0 && FacebookMgr.getInstance(activity).CanPlay(FacebookMgr.SHOW_VIDEO)) {
                facebookAfter = after;
            }
            if (vungleAfter < 0 && count("vungle init success") > vungleInits) {
                vungleAfter = after;
            }
            if (UnityAds.isReady()) {
                unityAfter = after;
            }
        }
        // Read after the poll; the log is not cleared during it, so the message from initAd is
        // still there.
        flurryKeyLogged = logged("flurryApiKey:YOUR_FLURRY_API_KEY");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean logged(String msg) {
        return count(msg) > 0;
    }

    public static int count(String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only a whole message matches, whatever its tag.
            if (item.msg.equals(msg)) {
                n++;
            }
        }
        return n;
    }

    /** The network whose ad started first since the log was last cleared, or null. */
    public static String shown() {
        // Logs come in the order they were written, so the earliest start message decides; finish
        // and error messages are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("onFbRewardDisplayed:") || item.msg.startsWith("onInterstitialDisplayed:")) {
                return "facebook";
            } else if (item.msg.equals("Vungle开始")) {
                return "vungle";
            } else if (item.msg.startsWith("Unity onUnityAdsStart=")) {
                return "unity";
            }
        }
        return null;
    }
}
