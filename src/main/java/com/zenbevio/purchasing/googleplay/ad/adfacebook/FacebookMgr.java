/*
 * Wraps one Facebook Audience Network rewarded video and one interstitial for AdApi, keeping each
 * loaded and reporting readiness. InitVideo and InitAd create and load the ads. The listeners
 * react to errors, closes and dismissals by posting LOAD_VIDEO or LOAD_AD, sometimes delayed, to a
 * main-looper handler that calls RequestVideo or RequestAd, so these reloads run on the main
 * thread. CanPlay and the Show methods read the same two ad fields, and a dismissed interstitial
 * also sets AdApi's hasShowAd cooldown.
 */
package com.zenbevio.purchasing.googleplay.ad.adfacebook;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.Logger;

public class FacebookMgr {

    /**
     * Type codes understood by CanPlay; any other value makes it return false.
     */
    public static final int SHOW_AD = 1;
    public static final int SHOW_VIDEO = 2;

    private static FacebookMgr _instance = null;

    /**
     * The first activity passed is used for all ads; activities passed on later calls are ignored.
     */
    public static FacebookMgr getInstance(Activity activity) {
        if (_instance == null) {
            _instance = new FacebookMgr(activity);
        }
        return _instance;
    }

    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;

    private String fbVideoId = "YOUR_FB_VIDEO_PLACEMENT_ID";
    private Activity mActivity = null;

    private String id = "";


    private FacebookMgr(Activity activity) {
        mActivity = activity;
    }


    /**
     * Shared by InitVideo and RequestVideo, so every rewarded video instance reports to this one
     * listener.
     */
    RewardedVideoAdListener videoAdListener = new RewardedVideoAdListener() {


        @Override
        public void onError(Ad ad, AdError adError) {
            Logger.d("onError:" + adError.getErrorMessage());
            // Retry after a minute on these error codes, otherwise reload at once
            if (adError.getErrorCode() == 1002 || adError.getErrorCode() == 1000
                    || adError.getErrorCode() == 1001 || adError.getErrorCode() == 2000
                    || adError.getErrorCode() == 2001) {
                // Waits 60000 ms before the LOAD_VIDEO reload, which replaces the ad object.
                GetHandler().sendEmptyMessageDelayed(LOAD_VIDEO, 60000);
            } else {
                // Any other error code reloads without delay.
                GetHandler().sendEmptyMessage(LOAD_VIDEO);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.d("onAdLoaded:" + ad.getPlacementId());
            // Ad loaded callback
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.d("onAdClicked:" + ad.getPlacementId());
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.d("onFbRewardDisplayed:" + ad.getPlacementId());
            // Ad impression logged callback
        }

        @Override
        public void onRewardedVideoCompleted() {
            // Completion is only logged here.
            Logger.i("发奖");
            // Rewarded Video View Complete - the video has been played to the end.
        }

        @Override
        public void onRewardedVideoClosed() {
            // The Rewarded Video ad was closed; load the next one.
            GetHandler().sendEmptyMessage(LOAD_VIDEO);
        }
    };

    /**
     * Creates and loads a rewarded video without destroying an earlier one, unlike RequestVideo.
     */
    public void InitVideo() {
        Logger.d("FB init");
        rewardedVideoAd = new RewardedVideoAd(mActivity, fbVideoId);
        rewardedVideoAd.setAdListener(videoAdListener);
        rewardedVideoAd.loadAd();
    }


    String placementId = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";

    InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Logger.d("onInterstitialDisplayed:" + ad.getPlacementId());
            // Interstitial displayed callback
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            Logger.d("onInterstitialDismissed:" + ad.getPlacementId());
            // Interstitial dismissed callback
            GetHandler().sendEmptyMessageDelayed(LOAD_AD, 30000);
            // The interstitial reload is delayed by 30000 ms, and the cooldown set here makes
            // AdApi.showAd return early until a showAd timer clears it.
            AdApi.getInstance().hasShowAd = true;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Logger.d("onError:" + ad.getPlacementId() + " , " + adError.getErrorCode() + " , " + adError.getErrorMessage());
            // Retry after a minute on these error codes
            if (adError.getErrorCode() == 1002 || adError.getErrorCode() == 1000
                    || adError.getErrorCode() == 1001 || adError.getErrorCode() == 2000
                    || adError.getErrorCode() == 2001) {
                // For any other error code, no reload is scheduled here.
                GetHandler().sendEmptyMessageDelayed(LOAD_AD, 60000);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.d("onAdLoaded:" + ad.getPlacementId());
            // Interstitial ad is loaded and ready to be displayed
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.d("onAdClicked:" + ad.getPlacementId());
            // Ad clicked callback
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.d("onLoggingImpression:" + ad.getPlacementId());
        }
    };

    /**
     * Must run before RequestAd or a SHOW_AD check can succeed, since both need interstitialAd to
     * exist.
     */
    public void InitAd() {
        Logger.d("Facebook AD开始初始化:" + placementId);
        interstitialAd = new InterstitialAd(mActivity, placementId);
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }

    public void ShowAd() {
        Logger.i("播放FB插屏广告");
        // Does nothing unless an interstitial exists and has finished loading; AdApi checks
        // CanPlay before calling.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    public void ShowVideo() {
        Logger.i("播放FB广告");
        // Skipped unless loaded; an exception from show is logged rather than thrown, and no
        // reload is triggered here.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            try {
                rewardedVideoAd.show();
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
    }

    /**
     * Destroys the previous ad before replacing it, then loads a fresh one with the same placement
     * and listener.
     */
    private void RequestVideo() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        rewardedVideoAd = new RewardedVideoAd(mActivity, fbVideoId);
        rewardedVideoAd.setAdListener(videoAdListener);
        rewardedVideoAd.loadAd();
    }

    /**
     * Reuses the existing interstitial object, and does nothing before InitAd has run.
     */
    private void RequestAd() {
        if (interstitialAd != null)
            interstitialAd.loadAd();
    }


    /**
     * Codes for this class's own handler, kept apart from AdApi's handler codes.
     */
    private final int LOAD_VIDEO = 4;
    private final int LOAD_AD = 5;
    private Handler mHandler = null;

    /**
     * Lazily bound to the main looper, so reloads requested from SDK callbacks or CanPlay run on
     * the main thread.
     */
    private Handler GetHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case LOAD_VIDEO:
                            RequestVideo();
                            break;
                        case LOAD_AD:
                            RequestAd();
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

    public boolean CanPlay(int type) {
        boolean result = true;
        switch (type) {
            case SHOW_AD:
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    result = false;
                } else if (interstitialAd.isAdInvalidated()) {
                    // A loaded but invalidated interstitial cannot be shown, so a reload is queued
                    // and false returned; a later check can succeed once it loads again.
                    GetHandler().sendEmptyMessage(LOAD_AD);
                    result = false;
                }
                break;
            case SHOW_VIDEO:
                // For video, only load state is checked; invalidation is not.
                if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
                    result = false;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public boolean isInstall(Context context, String packageName) {
        try {
            // Everything from the first '&' is cut, so "com.example.app&ref=x" becomes
            // "com.example.app".
            if (packageName.contains("&")) {
                packageName = packageName.substring(0, packageName.indexOf("&"));
            }
            // getPackageInfo throws when the package is not installed; that and any other
            // exception, including one from a null packageName, return false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }
}
