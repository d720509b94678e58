/*
 * Wraps the Vungle SDK as a singleton that initializes, preloads and plays ads from two fixed
 * placement lists. Init registers a callback whose first auto-cache notice posts a message to a
 * main-looper Handler, and that handler loads every video placement. After each ad ends, the play
 * callback sets AdApi.hasShowAd and posts another message that reloads the placement just shown.
 * Init, load and play errors with exception code 9 restart initialization. The static showId
 * carries the last played placement from the Show methods to that reload step.
 */
package com.zenbevio.purchasing.googleplay.ad.advungle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.Logger;
import com.zenbevio.purchasing.googleplay.ad.adunity.UnityMgr;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleMgr {
	private static VungleMgr Instance = null;
	private Activity mActivity = null;
	/**
	 * Guards the auto-cache callback so the bulk preload of VideoPlacementList is requested only
	 * once per instance.
	 */
	private boolean isLoadRewarderVideo = false;
	/**
	 * Static and empty until a Show method plays something; RequestNextVideo skips the empty
	 * value.
	 */
	private static String showId = "";

	private int curType;

	private static final int MSG_LOAD_VIDEO = 1;
	private static final int MSG_LOAD_VIDEO_AD = 2;
	private static final int MSG_LOAD_VIDEO_AD_ERROR = 5;
	
	private String vungleId = "YOUR_VUNGLE_APP_ID";
	private String[] VideoPlacementList = new String[]{
		"REWARD-6263218",
		"DEFAULT-7562026",
	};
	/**
	 * Its only entry is also the second video placement, so ShowAd and the fallback in ShowVideo
	 * can play the same ad.
	 */
	private String[] AdPlacementList = new String[]{
		"DEFAULT-7562026",
	};
	private AdConfig globalAdConfig = new AdConfig();
	
	private VungleMgr(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * The first caller's activity is kept, and later arguments are ignored; the check is not
	 * synchronized.
	 */
	public static VungleMgr getInstance(Activity activity) {
		if (Instance == null) {
			Instance = new VungleMgr(activity);
		}
		return Instance;
	}

	// 初始化vungle
	private void initVungleAd() {
		try {
			Vungle.init(vungleId, mActivity.getApplicationContext(), new InitCallback() {
				@Override
				public void onSuccess() {
					Logger.i("vungle init success");
				}

				@Override
				public void onError(Throwable e) {
					try {
						Logger.i("vungle error:" + e.toString());
						// A Throwable that is not a VungleException makes this cast throw, which
						// the catch below logs instead of retrying.
						VungleException ex = (VungleException) e;
						int code = ex.getExceptionCode();
						if (code == 9) {
							// Re-runs init from inside its own callback; repeated code-9 failures
							// keep retrying with no limit or delay.
							initVungleAd();
						}
					} catch (Exception ex) {
						Logger.printStackTrace(ex);
					}
				}

				@Override
				public void onAutoCacheAdAvailable(String placementId) {
					Logger.i("vungle CacheAd:" + placementId);
					// Only the first cached placement triggers the bulk load; later notices are
					// only logged.
					if (!isLoadRewarderVideo) {
						isLoadRewarderVideo = true;
						GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
					}
				}
			});
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} catch (java.lang.Error e) {

		}
	}

	public void InitVideo() {
		try {
			initVungleAd();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} catch (java.lang.Error e) {

		}
	}

	// 播放视频广告
	public void ShowVideo() {
		curType = UnityMgr.VIDEO;
		Logger.i("播放vungle激励视频广告");
		try {
			if(VideoPlacementList != null && VideoPlacementList.length > 0){
				// Returns silently before init completes, and no callback fires in that case.
				if (!Vungle.isInitialized()) {
					return;
				}

				// An empty result means no video placement is playable, so nothing is shown.
				String PLACEMENT_ID = getPlacementId();
				if (!"".equals(PLACEMENT_ID)){
					Logger.i("Vungle PLACEMENT_ID=" + PLACEMENT_ID);
					showId = PLACEMENT_ID;
					Vungle.playAd(PLACEMENT_ID, null, vunglePlayAdCallback);
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}catch (java.lang.Error e){

		}
	}

	// 播放插屏广告
	public void ShowAd() {
		curType = UnityMgr.AD;
		Logger.i("播放vungle插屏视频广告");
		for(String PLACEMENT_ID : AdPlacementList){
			// Plays the first entry that is both cached and initialized, then stops.
			if (Vungle.canPlayAd(PLACEMENT_ID) && Vungle.isInitialized()) {
				showId = PLACEMENT_ID;
				Vungle.playAd(PLACEMENT_ID, null, vunglePlayAdCallback);
				break;
			}
		}
	}

	// vungle广告播放回调
	private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
		@Override
		public void onAdStart(String id) {
			Logger.i("Vungle开始");
		}

		@Override
		public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
			AdApi.getInstance().hasShowAd = true;
			// Posted to the handler so the reload runs on the main looper rather than inside the
			// SDK callback.
			GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO_AD);
		}

		@Override
		public void onError(String id, Throwable e) {
			Logger.i("vungle error:" + e.toString());
			try {
				VungleException ex = (VungleException) e;
				int code = ex.getExceptionCode();
				if (code == 9) {
					initVungleAd();
				}
			} catch (ClassCastException ex) {
				Logger.i(ex.getMessage());
			}
		}
	};
	
	private String getPlacementId(){
		String ret = "";
		// Checks placements in list order, so the first entry wins over the second when both are
		// ready.
		for(String PLACEMENT_ID : VideoPlacementList){
			if (Vungle.canPlayAd(PLACEMENT_ID) && Vungle.isInitialized()) {
				ret = PLACEMENT_ID;
				break;
			}
		}
		return ret;
	}

	// 激励视频是否准备好
	public boolean CanPlay(int type) {
		boolean ret = false;
		switch (type) {
		case UnityMgr.VIDEO:
			// If vungleId is empty or there are no video placements, the break is skipped and
			// control falls through to the AD case. For example, CanPlay(VIDEO) with an empty list
			// returns whether AdPlacementList[0] is playable.
			if(!"".equals(vungleId) && VideoPlacementList != null && VideoPlacementList.length > 0){
				// Only the first video placement is checked, although ShowVideo can also play the
				// second.
				String PLACEMENT_ID = VideoPlacementList[0];
				if (Vungle.canPlayAd(PLACEMENT_ID) && Vungle.isInitialized()) {
					ret = true;
				} else {
					// A miss starts loading all video placements, so polling CanPlay also refills
					// the cache.
					RequestVungleVideos();
				}
				break;
			}
			// 没有可用的激励视频配置时按插屏广告检查
		case UnityMgr.AD:
			if (AdPlacementList.length > 0) {
				String adPlacementId = AdPlacementList[0];
				if (Vungle.canPlayAd(adPlacementId) && Vungle.isInitialized()) {
					ret = true;
				}
			}
			break;
		}
		return ret;
	}

	// 恢复加载一档视频广告
	public void RequestVungleVideos() {
		if (mActivity != null) {
			// Posts the loads to the activity's UI thread.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if(globalAdConfig != null){
						globalAdConfig.setMuted(true);
					}
					for(String id:VideoPlacementList){
						Vungle.loadAd(id, vungleLoadAdCallback);
					}
				}
			});
		}
	}

	// 恢复加载下一档视频广告
	private void RequestNextVideo(String placementId) {
		if(!"".equals(placementId)){
			Vungle.loadAd(placementId, vungleLoadAdCallback);
		}
	}

	// 广告加载回调
	private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
		@Override
		public void onAdLoad(String id) {
			Logger.i("onAdLoad vungle id = " + id);
		}

		@Override
		public void onError(String id, Throwable e) {
			try {
				Logger.i("vungle error:" + e.toString());
				VungleException ex = (VungleException) e;
				if (ex.getExceptionCode() == 9) {
					initVungleAd();
				}
			} catch (ClassCastException ex) {
				Logger.i(ex.getMessage());
			}catch (java.lang.Error error){

			}
		}
	};

	/**
	 * Created lazily by GetHandler on the main looper and reused for every message.
	 */
	private Handler mHandler = null;

	private Handler GetHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void dispatchMessage(Message msg) {
					switch (msg.what) {
					case MSG_LOAD_VIDEO:
						RequestVungleVideos();
						break;
					case MSG_LOAD_VIDEO_AD_ERROR:
						// Expects msg.obj to hold the placement id as a String.
						String placementId = (String)msg.obj;
						RequestNextVideo(placementId);
						break;
					case MSG_LOAD_VIDEO_AD:
						RequestNextVideo(showId);
						break;
					default:
						break;
					}
					// The custom cases run first, and then the default dispatch still runs.
					super.dispatchMessage(msg);
				}
			};
		}
		return mHandler;
	}
}
