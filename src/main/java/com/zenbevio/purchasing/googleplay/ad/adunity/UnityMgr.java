/*
 * Wraps the Unity Ads SDK as a process-wide singleton. One of the init methods starts the SDK with
 * a listener, CanPlay asks the SDK whether a named placement is ready, and the Show methods play a
 * ready placement. Whenever any ad finishes, the listener sets the shared hasShowAd flag on AdApi.
 */
package com.zenbevio.purchasing.googleplay.ad.adunity;

import android.app.Activity;

import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.Logger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityMgr {
	public static final int AD = 1;
	public static final int VIDEO = 2;

	/**
	 * Created on the first getInstance call; the activity passed by any later call is ignored.
	 */
	private static UnityMgr Manager = null;

	private Activity mActivity = null;
	/**
	 * Shared by InitAd and InitVideo, so whichever runs first starts the SDK and every later call
	 * to either one does nothing.
	 */
	private boolean isInitUnity = false;

	private int curType;

	private UnityMgr(Activity activity) {
		this.mActivity = activity;
	}

	public static UnityMgr getInstance(Activity activity) {
		if (Manager == null) {
			Manager = new UnityMgr(activity);
		}
		return Manager;
	}

	public void InitAd() {
		if (!isInitUnity) {
			isInitUnity = true;
			initUnityAd(AD);
		}
	}

	public void InitVideo() {
		if (!isInitUnity) {
			isInitUnity = true;
			initUnityAd(VIDEO);
		}
	}

	private void initUnityAd(int type) {
		Logger.d("Unity init");
		UnityAds.initialize(this.mActivity, "YOUR_UNITY_GAME_ID", new IUnityAdsListener() {
			@Override
			public void onUnityAdsStart(final String videoPlacementId) {
				Logger.i("Unity onUnityAdsStart=" + videoPlacementId);
			}
          
			@Override
			public void onUnityAdsReady(final String videoPlacementId) {
				Logger.i("Unity onUnityAdsReady=" + videoPlacementId);
			}
			
			@Override
			public void onUnityAdsFinish(final String videoPlacementId, final UnityAds.FinishState finishState) {
				Logger.i("Unity onUnityAdsFinish=" + finishState);
				// Set for every finish state, not only COMPLETED, because the switch below does
				// nothing in any case.
				AdApi.getInstance().hasShowAd = true;
				switch (finishState) {
				case COMPLETED:
					break;
				}
			}
				 
			@Override
			public void onUnityAdsError(final UnityAds.UnityAdsError error, final String message) {
				Logger.i("Unity onUnityAdsError=" + message + "errorCode :" + error);
			}
		});
	}

	/**
	 * 播放视频广告
	 */
	public void ShowVideo() {
		curType = VIDEO;
		Logger.i("播放unity视频广告");
		String id = "rewardedVideo";
		// Prefers the "rewardedVideo" placement and falls back to "video"; if neither is ready,
		// nothing is shown and no listener callback fires.
		if(UnityAds.isReady(id)){
			UnityAds.show(AdApi.mActivity,id);
		}else{
			id = "video";
			if(UnityAds.isReady(id)){
				UnityAds.show(AdApi.mActivity,id);
			}
		}
	}

	/**
	 * 播放插屏广告
	 */
	public void ShowAd() {
		curType = AD;
		Logger.i("播放unity插屏广告");
		String id = "video";
		// Interstitials use only the "video" placement, the same one ShowVideo falls back to.
		if(UnityAds.isReady(id)){
			UnityAds.show(AdApi.mActivity,id);
		}
	}
	
	/**
	 * unity是否准备好
	 */
	public boolean CanPlay(int type) {
		Logger.i("unity广告canplay:" + UnityAds.isReady());
		boolean ret = false;
		// Any type other than AD or VIDEO leaves ret false.
		switch (type) {
		case AD:
			ret = UnityAds.isReady("video");
			break;
		case VIDEO:
			ret = UnityAds.isReady("rewardedVideo");
			break;
		}
		return ret;
	}
}
