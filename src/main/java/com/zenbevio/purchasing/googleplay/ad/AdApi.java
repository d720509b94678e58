/*
 * Coordinates video and interstitial ads across Facebook, Vungle and Unity for a Unity player
 * host. initAd stores the activity in the static mActivity. It then has a background thread post
 * staggered load messages to a main-looper handler, which initialises each network's manager in
 * turn. initAd must run before the show methods, because they all read mActivity. checkCanPlay
 * gates requests on any network being ready and on the shared isShowAllAd flag, then routes to
 * showAd or showVideo, which rotate networks using lastShowFb and lastShowVungle while timer
 * threads clear the isShowAllAd and hasShowAd gates.
 */
package com.zenbevio.purchasing.googleplay.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.reward.RewardItem;
import com.zenbevio.purchasing.googleplay.ad.adfacebook.FacebookMgr;
import com.zenbevio.purchasing.googleplay.ad.adunity.UnityMgr;
import com.zenbevio.purchasing.googleplay.ad.advungle.VungleMgr;
import com.unity3d.player.UnityPlayer;
import com.unity3d.services.ads.UnityAdsImplementation;

import java.util.HashMap;

import org.json.JSONObject;

public class AdApi {
    /**
     * Lazily created by getInstance on first call; with the constructor private, every caller
     * shares this one instance and its rotation flags.
     */
    private static AdApi instance = null;

    /**
     * Static and set only by initAd; showVideo, showAd, logInit and the handler all dereference
     * it, so initAd must have run before any of them.
     */
    public static Activity mActivity = null;
    /**
     * Set before the loads are scheduled, so a second initAd call, even with another activity,
     * changes nothing.
     */
    private boolean isInit = false;
    /**
     * Rotation state: lastShowFb is true after Facebook served the last ad, lastShowVungle after
     * Vungle did; a Unity show clears both, while a Facebook show sets lastShowFb and leaves
     * lastShowVungle as it was.
     */
    private boolean lastShowFb = false;
    private boolean lastShowVungle = false;

    private AdApi() {
    }

    public static AdApi getInstance() {
        if (instance == null) {
            instance = new AdApi();
        }
        return instance;
    }

    public void initAd(Activity activity) {
        if (!isInit) {
            Logger.i("initAd");
            isInit = true;
            mActivity = activity;
            // The loader thread is started from the UI thread, but its sleeps run off that thread;
            // each send lands on the main-looper handler from GetHandler.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stagger network initialisation 5s apart
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Facebook loads at once, Vungle about 5s later and Unity about
                                // 10s later; an interruption during either sleep skips the
                                // networks not yet sent.
                                GetHandler().sendEmptyMessage(LOAD_FACEBOOK);
                                sleep(5000);
                                GetHandler().sendEmptyMessage(LOAD_VUNGLE);
                                sleep(5000);
                                GetHandler().sendEmptyMessage(LOAD_UNITY);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            });
        }
    }

    public void logInit() {
        try {
            // Reads the flurryApiKey entry from the application's manifest meta-data and logs it;
            // only a missing package is caught.
            String apiKey = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("flurryApiKey");
            Log.i("FlurryHelper", "flurryApiKey:" + apiKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void checkCanPlay(Activity activity, int adtype) {
        // adtype is passed unchanged to all three managers' CanPlay, so each reads it with its own
        // type codes; a Toast appears when none is ready.
        if (FacebookMgr.getInstance(activity).CanPlay(adtype) || UnityMgr.getInstance(activity).CanPlay(adtype) || VungleMgr.getInstance(activity).CanPlay(adtype)) {
            // While the 2s debounce is active, the request is only logged and dropped.
            if (isShowAllAd) {
                Logger.i("防止连播，广告延迟2s后点击");
            } else {
                if (adtype == UnityMgr.AD) {
                    // showAd sets and resets the debounce flag itself
                    showAd();
                } else {
                    // showVideo does not raise the flag itself, so it is raised here before the
                    // call; showVideo's timer lowers it 2s later.
                    isShowAllAd = true;
                    showVideo();
                }
            }
        } else {
            Toast.makeText(activity,"please try later!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Debounce gate shared by checkCanPlay, showVideo and showAd; each timer thread the show
     * methods start sets it back to false after 2000 ms.
     */
    private boolean isShowAllAd = false;

    public void showVideo() {
        // Started on every call, whether or not any ad is then shown.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                    isShowAllAd = false;
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }

            }
        }.start();

        // Order tried: with neither flag set, Facebook, then Vungle, Unity, Facebook; after a
        // Vungle show, Facebook, then Unity, Vungle, Facebook; after Facebook, Vungle, Unity,
        // Facebook. Example: from false/false with Facebook ready, Facebook plays and lastShowFb
        // becomes true; the next call plays Vungle if ready, setting lastShowVungle and clearing
        // lastShowFb; the call after that tries Facebook first, then Unity before Vungle.
        Logger.i("播放广告");
        // Rotate between networks, falling back to whichever one has a video ready
        if (!lastShowFb) {
            if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO)) {
                FacebookMgr.getInstance(mActivity).ShowVideo();
                lastShowFb = true;
            } else if (lastShowVungle) {
                // Reached when Facebook is not ready and Vungle served the last ad, so Unity is
                // tried ahead of Vungle.
                if (UnityAdsImplementation.isReady()) {
                    Logger.i("播放广告UnityAds1");
                    // One placement is shown; rewardedVideo is preferred when both are ready.
                    if (UnityAdsImplementation.isReady("rewardedVideo")) {
                        UnityAdsImplementation.show(mActivity, "rewardedVideo");
                    } else if (UnityAdsImplementation.isReady("video")) {
                        UnityAdsImplementation.show(mActivity, "video");
                    }
                    // Both flags are reset once the Unity SDK reports ready, even if neither named
                    // placement was ready and nothing was shown.
                    lastShowVungle = false;
                    lastShowFb = false;
                } else if (VungleMgr.getInstance(mActivity).CanPlay(UnityMgr.VIDEO)) {
                    VungleMgr.getInstance(mActivity).ShowVideo();
                    lastShowVungle = true;
                    lastShowFb = false;
                } else if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO)) {
                    FacebookMgr.getInstance(mActivity).ShowVideo();
                    lastShowFb = true;
                }
            } else {
                // Neither flag set and Facebook not ready: Vungle is tried first, then Unity, then
                // Facebook.
                if (VungleMgr.getInstance(mActivity).CanPlay(UnityMgr.VIDEO)) {
                    VungleMgr.getInstance(mActivity).ShowVideo();
                    lastShowVungle = true;
                    lastShowFb = false;
                } else if (UnityAdsImplementation.isReady()) {
                    Logger.i("播放广告UnityAds2");
                    if (UnityAdsImplementation.isReady("rewardedVideo")) {
                        UnityAdsImplementation.show(mActivity, "rewardedVideo");
                    } else if (UnityAdsImplementation.isReady("video")) {
                        UnityAdsImplementation.show(mActivity, "video");
                    }
                    lastShowVungle = false;
                    lastShowFb = false;
                } else if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO)) {
                    FacebookMgr.getInstance(mActivity).ShowVideo();
                    lastShowFb = true;
                }
            }
        } else {
            // Facebook served the last ad, so it comes last, after Vungle and Unity; if none is
            // ready, nothing plays and both flags keep their values.
            if (VungleMgr.getInstance(mActivity).CanPlay(UnityMgr.VIDEO)) {
                VungleMgr.getInstance(mActivity).ShowVideo();
                lastShowVungle = true;
                lastShowFb = false;
            } else if (UnityAdsImplementation.isReady()) {
                Logger.i("播放广告UnityAds3");
                if (UnityAdsImplementation.isReady("rewardedVideo")) {
                    UnityAdsImplementation.show(mActivity, "rewardedVideo");
                } else if (UnityAdsImplementation.isReady("video")) {
                    UnityAdsImplementation.show(mActivity, "video");
                }
                lastShowVungle = false;
                lastShowFb = false;
            } else if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO)) {
                FacebookMgr.getInstance(mActivity).ShowVideo();
                lastShowFb = true;
            }
        }
    }

    /**
     * Interstitial cooldown set to true by FacebookMgr when a Facebook interstitial is dismissed;
     * showAd returns early while it is set, and a timer started by an earlier showAd call resets
     * it.
     */
    public boolean hasShowAd = false;

    public void showAd() {
        // Same 2s debounce as checkCanPlay, but showAd raises the flag and schedules its reset
        // itself, so it also works when called directly.
        if (isShowAllAd) {
            Logger.i("防止连播，广告延迟2s后点击");
            return;
        } else {
            isShowAllAd = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(2000);
                        isShowAllAd = false;
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                }
            }.start();
        }

        // Checked after the debounce has been raised, so a blocked call still holds off further
        // requests for 2s.
        if (hasShowAd) {
            Logger.i("插屏间隔20s");
            return;
        }

        // Started only once both gates pass; it resets hasShowAd 10000 ms after this call.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(10000);
                    hasShowAd = false;
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }.start();

        Logger.i("播放插屏广告");
        // Same rotation as showVideo but with interstitial calls; Unity goes through UnityMgr
        // rather than the Unity Ads SDK directly, and Vungle is queried with UnityMgr.AD.
        if (!lastShowFb) {
            if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD)) {
                FacebookMgr.getInstance(mActivity).ShowAd();
                lastShowFb = true;
            } else if (lastShowVungle) {
                if (UnityMgr.getInstance(mActivity).CanPlay(UnityMgr.AD)) {
                    UnityMgr.getInstance(mActivity).ShowAd();
                    lastShowVungle = false;
                    lastShowFb = false;
                } else if (VungleMgr.getInstance(mActivity).CanPlay(UnityMgr.AD)) {
                    VungleMgr.getInstance(mActivity).ShowAd();
                    lastShowVungle = true;
                    lastShowFb = false;
                } else if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD)) {
                    FacebookMgr.getInstance(mActivity).ShowAd();
                    lastShowFb = true;
                }
            } else {
                if (VungleMgr.getInstance(mActivity).CanPlay(UnityMgr.AD)) {
                    VungleMgr.getInstance(mActivity).ShowAd();
                    lastShowVungle = true;
                    lastShowFb = false;
                } else if (UnityMgr.getInstance(mActivity).CanPlay(UnityMgr.AD)) {
                    UnityMgr.getInstance(mActivity).ShowAd();
                    lastShowVungle = false;
                    lastShowFb = false;
                } else if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD)) {
                    FacebookMgr.getInstance(mActivity).ShowAd();
                    lastShowFb = true;
                }
            }
        } else {
            if (VungleMgr.getInstance(mActivity).CanPlay(UnityMgr.AD)) {
                VungleMgr.getInstance(mActivity).ShowAd();
                lastShowVungle = true;
                lastShowFb = false;
            } else if (UnityMgr.getInstance(mActivity).CanPlay(UnityMgr.AD)) {
                UnityMgr.getInstance(mActivity).ShowAd();
                lastShowVungle = false;
                lastShowFb = false;
            } else if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD)) {
                FacebookMgr.getInstance(mActivity).ShowAd();
                lastShowFb = true;
            }
        }
    }

    /**
     * Fixed reward description: type "reward", amount 1.
     */
    public RewardItem item = new RewardItem() {
        @Override
        public String getType() {
            return "reward";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };

    /**
     * Message codes for this class's handler; INIT opens TestActivity, and the three LOAD codes
     * are the ones initAd sends.
     */
    private final int LOAD_FACEBOOK = 1;
    private final int LOAD_VUNGLE = 2;
    private final int LOAD_UNITY = 3;
    private final int INIT = 4;

    /**
     * Created lazily by GetHandler and bound to the main looper, so messages sent from initAd's
     * background thread are handled on the main thread.
     */
    private Handler mHandler = null;

    private Handler GetHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    // Work is done here rather than in handleMessage; the super call afterwards
                    // still reaches the default handleMessage.
                    switch (msg.what) {
                        case INIT:
                            Log.i("jdoe", "跳转");
                            Intent intent = new Intent(mActivity, TestActivity.class);
                            mActivity.startActivity(intent);
                            break;
                        case LOAD_FACEBOOK:
                            // Logs the manifest key before the first network is initialised.
                            logInit();
                            // The handler already runs on the main thread, so runOnUiThread runs
                            // the init immediately instead of queuing it.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FacebookMgr.getInstance(mActivity).InitVideo();
                                }
                            });
                            break;
                        case LOAD_VUNGLE:
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    VungleMgr.getInstance(mActivity).InitVideo();
                                }
                            });

                            break;
                        case LOAD_UNITY:
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UnityMgr.getInstance(mActivity).InitVideo();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }

    private void sendUnityEvent(String key, String value) {
        try {
            Log.i("jdoe", "sendUnityEvent" + key);
            // Delivers key as the method name and value as its argument to the Unity GameObject
            // named IronSourceEvents; any failure is only logged.
            UnityPlayer.UnitySendMessage("IronSourceEvents", key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a two-field JSON string: errorType 3 and desc "timeout" give error_code "3" (a
     * string, not a number) and error_description "timeout", in whatever order the HashMap yields.
     * An exception while building returns the empty string.
     */
    public String parseErrorToEvent(int errorType, String desc) {
        String returnValue = "";
        HashMap<String, String> eventMap = new HashMap<String, String>();
        try {
            eventMap.put("error_code", String.valueOf(errorType));
            eventMap.put("error_description", desc);
            JSONObject jobject = new JSONObject(eventMap);
            returnValue = jobject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }


}
