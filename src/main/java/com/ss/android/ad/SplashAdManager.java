/*
 * Keeps the splash and area ad configuration as a process-wide singleton, decides which splash ad
 * may be shown, and draws image splashes. Ads come from two places: loadFromPrefs parses the JSON
 * strings in the ss_splash_ad preferences on the first getInstance, and init starts an
 * AdFetchThread whose result reaches handleMsg on the main looper and replaces adBundle. After
 * either, preloadImages downloads images, videos and app images on a worker thread and records
 * loaded ids in preloadIds. pickSplashAd runs ads through isSplashEligible, which counts each
 * check's outcome per ad in historyMap; saveCache writes those counts and ids to preferences, and
 * the next fetch sends and clears them.
 */
package com.ss.android.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.display.ScreenUtils;
import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.NetworkUtils.NetworkType;
import com.bytedance.common.utility.collection.ListenerList;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.compat.EditorCompat;
import com.bytedance.common.utility.io.FileUtils;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.ad.cache.VideoCache;
import com.ss.android.ad.click.AdModel;
import com.ss.android.ad.click.VideoInfo;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.BoundedIdCache;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.event.EventLogger;
import com.ss.android.image.ImageManager;
import com.ss.android.image.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Implements WeakHandler.MessageCallback so the handler, bound to the main looper, delivers
 * AdFetchThread's messages to handleMsg on the main thread.
 */
public final class SplashAdManager implements WeakHandler.MessageCallback {
    /** Told of a splash GIF: onGifShown() once it is shown, onGifAnimationCompleted() each time its animation completes. */
    public interface ImageListener {
        void onGifShown();

        void onGifAnimationCompleted();
    }

	/**
	 * Application context set in the constructor; every preference, cache and network call here
	 * goes through it.
	 */
	public Context appContext;
	/**
	 * Main-looper handler shared with AdFetchThread, which posts results to it from its own
	 * thread.
	 */
	final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
	/**
	 * Walked in handleMsg after a new bundle arrives; the walk calls no method on the observers.
	 */
	private final ListenerList<Object> observers = new ListenerList<>();
	/**
	 * Reused point that ScreenUtils.getScreenSize fills in computeImageHeight.
	 */
	private final Point screenSize = new Point();
	/**
	 * Set on the main thread when message 10 arrives.
	 */
	public long lastFetchTime = 0L;
	public long lastShowTime = 0L;
	/**
	 * True while a fetch started by init is in flight; handleMsg clears it on message 10 or 11,
	 * and init starts no second fetch until then.
	 */
	public boolean requesting = false;
	/**
	 * Makes loadFromPrefs run at most once per instance.
	 */
	private boolean initialized = false;

	/**
	 * Replaced by assigning a new bundle rather than by editing its lists, so readers that copy
	 * the reference to a local, as findAreaAd and pickSplashAd do, work on one consistent set.
	 */
	public AdBundle adBundle = new AdBundle();

	/**
	 * Parsed result of one fetch or of the stored strings: splash ads, area ads and app-binding
	 * settings, each filled by its own parse method.
	 */
	public static final class AdBundle {
		public final List<SplashAd> splashAds = new ArrayList<>();
		public final List<AreaAd> areaAds = new ArrayList<>();
		public final AdSettings settings = new AdSettings();

		/**
		 * Keeps only ads that pass SplashAd.isValid, each with fetchTime as its loadTime; an
		 * exception ends the loop but keeps the ads already added.
		 */
		public final void parseSplashAds(JSONArray array, long fetchTime) {
			if (array != null) {
				try {
					int count = array.length();
					for (int i = 0; i < count; ++i) {
						JSONObject json = array.optJSONObject(i);
						if (json == null) continue;
						SplashAd splashAd = new SplashAd();
						splashAd.parseFromJson(json, fetchTime);
						if (!splashAd.isValid()) continue;
						this.splashAds.add(splashAd);
					}
				} catch (Exception exception) {
					return;
				}
			}
		}

		/**
		 * Entries that are not objects, or that parseAreaAd rejects for an empty area or type, are
		 * skipped.
		 */
		public final void parseAreaAds(JSONArray array) {
			if (array != null) {
				try {
					int count = array.length();
					for (int i = 0; i < count; ++i) {
						AreaAd areaAd;
						JSONObject json = array.optJSONObject(i);
						if (json == null || (areaAd = SplashAdManager.parseAreaAd(json)) == null) continue;
						this.areaAds.add(areaAd);
					}
				} catch (Exception exception) {
					return;
				}
			}
		}

		/**
		 * Intervals arrive in seconds and are stored in milliseconds, e.g. interval 30 becomes
		 * 30000; missing keys give 0.
		 */
		public final void parseSettings(JSONObject json) {
			if (json != null) {
				try {
					int value = json.optInt("interval");
					// The cast to long happens before the multiply, so large second counts do not
					// overflow int.
					this.settings.intervalMs = (long) value * 1000L;
					value = json.optInt("splash_interval");
					this.settings.splashIntervalMs = (long) value * 1000L;
					value = json.optInt("leave_interval");
					this.settings.leaveIntervalMs = (long) value * 1000L;
					value = json.optInt("show_mode");
					this.settings.showMode = value;
					JSONArray appList = json.optJSONArray("app_list");
					// An app entry is kept only with a non-empty name, package and download_url;
					// name and download_url are checked but not stored, and width, height,
					// button_top, button_text and hint_text are read and discarded.
					if (appList != null && appList.length() > 0) {
						for (int i = 0; i < appList.length(); ++i) {
							AppRule appRule;
							JSONObject appJson = appList.optJSONObject(i);
							String name = appJson.optString("name");
							String packageName = appJson.optString("package");
							String downloadUrl = appJson.optString("download_url");
							if (AppHelpers.isEmpty(name) || AppHelpers.isEmpty(packageName) || AppHelpers.isEmpty(downloadUrl)) continue;
							appRule = new AppRule();
							appRule.packageName = packageName;
							appRule.ruleId = appJson.optInt("rule_id");
							appRule.url = appJson.optString("url");
							appJson.optInt("width");
							appJson.optInt("height");
							appJson.optInt("button_top");
							appJson.optString("button_text");
							appJson.optString("hint_text");
							this.settings.apps.add(appRule);
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	/**
	 * Display settings from app_bind; the three intervals are in milliseconds and apps keeps
	 * response order.
	 */
	public static final class AdSettings {
		public long intervalMs;
		public long splashIntervalMs;
		public long leaveIntervalMs;
		public int showMode = 0;
		public ArrayList<AppRule> apps = new ArrayList<>();
	}

	/**
	 * An ad slot keyed by area and type; findAreaAd returns the first match.
	 */
	public static final class AreaAd {
		public String area;
		public String type;
	}

	/**
	 * One app_list entry: ruleId is what preloadImages records in preloadIds, url names the image
	 * to preload, and hasAppAd checks packageName against installed apps.
	 */
	public static final class AppRule {
		public String url;
		public String packageName;
		public int ruleId;
	}

	/**
	 * Per-ad tally of isSplashEligible outcomes: the key is the result code (0 eligible, 1 to 11
	 * the failed check) and the value is how many times it occurred.
	 */
	static final class ShowHistory {
		final HashMap<Integer, Integer> counts = new HashMap<>();

		/**
		 * Entries with a missing or negative status are skipped; a later duplicate status
		 * overwrites the earlier count.
		 */
		public final void load(JSONArray array) {
			if (array != null) {
				for (int i = 0; i < array.length(); ++i) {
					JSONObject json = array.optJSONObject(i);
					int status = json.optInt("status", -1);
					if (status < 0) continue;
					int count = json.optInt("count");
					this.counts.put(status, count);
				}
			}
		}

		/**
		 * Writes one {status, count} object per key, the reverse of load; a put failure ends the
		 * loop and returns the entries written so far.
		 */
		public final JSONArray toJson() {
			JSONArray array = new JSONArray();
			Iterator<Integer> iterator = this.counts.keySet().iterator();
			try {
				while (iterator.hasNext()) {
					JSONObject json = new JSONObject();
					int status = iterator.next();
					json.put("status", status);
					json.put("count", this.counts.get(status));
					array.put(json);
				}
			} catch (Exception exception) {
			}
			return array;
		}
	}

	/**
	 * One splash creative with display timing, gating intervals and optional video; its interval
	 * creatives use the same parsing and are tried before it in pickSplashAd.
	 */
	public static final class SplashAd extends AdModel {
		/**
		 * Length in seconds of the showing window that starts displayAfter seconds after loadTime;
		 * isSplashEligible gives code 2 once it is past.
		 */
		long expireSeconds;
		public long maxDisplayTimeMs;
		private long displayTimeMs;
		public VideoInfo videoInfo;
		/**
		 * Seconds after loadTime before the ad may show; before then isSplashEligible gives code
		 * 1.
		 */
		long displayAfter;
		/**
		 * Bit mask of networks on which preloadImages downloads the creative: 1 Wi-Fi, 4 3G, 8 2G,
		 * 16 other mobile; the parse default of 1 means Wi-Fi only.
		 */
		public int predownload = 0;
		/**
		 * 0 makes a GIF splash play once; any other value leaves the GIF's own loop count.
		 */
		public int repeat = 0;
		/**
		 * 1 shows the banner background view alongside the splash in showImageSplash.
		 */
		public int bannerMode = 0;
		public String splashUrl;
		/**
		 * Pixel size from display_density; -1 until parsed, and isValid rejects values that are
		 * not positive.
		 */
		public int width = -1;
		public int height = -1;
		/**
		 * Seconds; raised to at least 60 on parse, as leaveInterval is raised to at least 30.
		 */
		long splashInterval;
		long leaveInterval;
		public final List<SplashAd> intervalCreatives = new ArrayList<>();
		private long displayTimeSec;
		/**
		 * Fetch instant in milliseconds from which displayAfter and expireSeconds are counted.
		 */
		long loadTime;
		public boolean forbidJump = false;
		/**
		 * 0 image, 2 video, 3 video plus image, as isSplashEligible and loadSplashAd treat them.
		 */
		public int splashType = 0;
		public int clickBtn = 0;
		public int skipBtn = 1;
		public ImageInfo image;

		/**
		 * Adds an image and a positive width and height to AdModel's own checks, so an ad whose
		 * display_density did not parse is dropped.
		 */
		@Override
		public final boolean isValid() {
			return super.isValid() && this.image != null && this.width > 0 && this.height > 0;
		}

		/**
		 * Prefers display_time_ms, falls back to display_time seconds, then clamps to 1000 to
		 * 40000 ms: both 0 gives 1000, 3 s gives 3000, 500 ms gives 1000, 60000 ms gives 40000.
		 */
		public final long getDisplayTimeMs() {
			long clamped = 1000L;
			long ms = this.displayTimeMs;
			if (ms <= 0L) {
				ms = this.displayTimeSec * 1000L;
			}
			if (ms >= 1000L) {
				clamped = ms;
				if (ms > 40000L) {
					clamped = 40000L;
				}
			}
			return clamped;
		}

		/**
		 * max_display_time_ms when positive, otherwise display_time seconds in milliseconds; not
		 * clamped, so it can be 0.
		 */
		public final long getMaxDisplayTimeMs() {
			long l = this.maxDisplayTimeMs;
			if (l <= 0L) {
				l = this.displayTimeSec * 1000L;
			}
			return l;
		}

		/**
		 * The same loadTime is passed to nested interval creatives. Parsing stops early, leaving
		 * later fields at their defaults, when display_density has no x or nothing after it, and
		 * again when splash_type is 0, so only non-image ads get a VideoInfo.
		 */
		public final void parseFromJson(JSONObject json, long loadTime) {
			super.parseFromJson(json);
			this.loadTime = loadTime;
			this.image = ImageInfo.fromJson(json.optJSONObject("image_info"), false);
			this.displayTimeSec = json.optLong("display_time");
			this.displayTimeMs = json.optLong("display_time_ms");
			this.maxDisplayTimeMs = json.optLong("max_display_time_ms");
			this.predownload = json.optInt("predownload", 1);
			this.repeat = json.optInt("repeat");
			this.bannerMode = json.optInt("banner_mode");
			// action and title fill webUrl and webTitle only when AdModel's parse left them empty.
			if (AppHelpers.isEmpty(this.webUrl)) {
				this.webUrl = json.optString("action");
			}
			if (AppHelpers.isEmpty(this.webTitle)) {
				this.webTitle = json.optString("title");
			}
			// Defaults and floors in seconds: leave_interval 600 with floor 30, splash_interval
			// 14400 with floor 60; e.g. a leave_interval of 10 becomes 30.
			long leaveInterval = json.optLong("leave_interval", 600L);
			if (leaveInterval < 30L) {
				leaveInterval = 30L;
			}
			this.leaveInterval = leaveInterval;
			long splashInterval = json.optLong("splash_interval", 14400L);
			if (splashInterval < 60L) {
				splashInterval = 60L;
			}
			this.splashInterval = splashInterval;
			this.displayAfter = json.optLong("display_after", 0L);
			this.expireSeconds = json.optLong("expire_seconds");
			String displayDensity = json.optString("display_density");
			this.clickBtn = json.optInt("click_btn", 0);
			this.skipBtn = json.optInt("skip_btn", 1);
			json.optInt("splash_id");
			// Only the value 1 sets forbidJump.
			boolean forbidJump = json.optInt("forbid_jump") == 1;
			this.forbidJump = forbidJump;
			JSONArray creatives = json.optJSONArray("interval_creative");
			if (creatives != null && creatives.length() > 0) {
				int count = creatives.length();
				for (int i = 0; i < count; ++i) {
					JSONObject creativeJson = creatives.optJSONObject(i);
					if (creativeJson == null) continue;
					SplashAd splashAd = new SplashAd();
					splashAd.parseFromJson(creativeJson, loadTime);
					if (!splashAd.isValid()) continue;
					this.intervalCreatives.add(splashAd);
				}
			}
			// display_density is WIDTHxHEIGHT: 1080x1920 gives width 1080 and height 1920; with no
			// x, or x as the last character, both stay -1.
			int index = displayDensity.indexOf("x");
			if (index < 0 || index + 1 >= displayDensity.length()) return;
			this.width = Integer.parseInt(displayDensity.substring(0, index));
			this.height = Integer.parseInt(displayDensity.substring(index + 1));
			this.splashUrl = json.optString("url");
			this.splashType = json.optInt("splash_type");
			// Image splashes stop here; types 2 and 3 go on to read video_info, and a missing
			// video_info leaves an empty VideoInfo through the catch below.
			if (this.splashType == 0) return;
			this.videoInfo = new VideoInfo();

			VideoInfo videoInfo = this.videoInfo;
			try {
				JSONObject videoJson = json.getJSONObject("video_info");
				JSONArray playTrackUrls = videoJson.optJSONArray("play_track_url_list");
				// Each URL list is created only when non-empty; an entry that getString rejects is
				// skipped and the rest are kept.
				if (playTrackUrls != null && playTrackUrls.length() != 0) {
					videoInfo.playTrackUrls = new ArrayList<>();
					for (int i = 0; i < playTrackUrls.length(); ++i) {
						try {
							videoInfo.playTrackUrls.add(playTrackUrls.getString(i));
						} catch (JSONException jsonException) {
							jsonException.printStackTrace();
						}
					}
				}
				JSONArray videoUrls = videoJson.optJSONArray("video_url_list");
				if (videoUrls != null && videoUrls.length() != 0) {
					videoInfo.videoUrls = new ArrayList<>();
					for (int i = 0; i < videoUrls.length(); ++i) {
						try {
							videoInfo.videoUrls.add(videoUrls.getString(i));
						} catch (JSONException jsonException) {
							jsonException.printStackTrace();
						}
					}
				}
				videoInfo.videoId = videoJson.optString("video_id");
				JSONArray playoverTrackUrls = videoJson.optJSONArray("playover_track_url_list");
				if (playoverTrackUrls != null && playoverTrackUrls.length() != 0) {
					videoInfo.playoverTrackUrls = new ArrayList<>();
					for (int i = 0; i < playoverTrackUrls.length(); ++i) {
						try {
							videoInfo.playoverTrackUrls.add(playoverTrackUrls.getString(i));
						} catch (JSONException jsonException) {
							jsonException.printStackTrace();
						}
					}
				}
				videoJson.optLong("video_group_id");
				JSONArray actionTrackUrls = videoJson.optJSONArray("action_track_url_list");
				if (actionTrackUrls != null && actionTrackUrls.length() != 0) {
					videoInfo.actionTrackUrls = new ArrayList<>();
					for (int i = 0; i < actionTrackUrls.length(); ++i) {
						try {
							videoInfo.actionTrackUrls.add(actionTrackUrls.getString(i));
						} catch (JSONException jsonException) {
							jsonException.printStackTrace();
						}
					}
				}
				videoJson.optBoolean("voice_switch");
				// Of video_density WIDTHxHEIGHT only the height is kept, e.g. 640x1136 sets
				// videoHeight to 1136.
				String videoDensity = videoJson.optString("video_density");
				int videoIndex = videoDensity.indexOf("x");
				if (videoIndex < 0 || videoIndex + 1 >= videoDensity.length()) return;
				Integer.parseInt(videoDensity.substring(0, videoIndex));
				videoInfo.videoHeight = Integer.parseInt(videoDensity.substring(videoIndex + 1));
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			}
		}
	}

	/**
	 * Thread whose execute() body runs with every Throwable swallowed, so a failing preload ends
	 * quietly instead of reaching the thread's uncaught-exception handler.
	 */
	static class WorkerThread extends Thread {
		@Override
		public final void run() {
			try {
				this.execute();
				return;
			} catch (Throwable throwable) {
				return;
			}
		}

		public void execute() {
		}
	}


    /**
     * Serializes the read of the stored ad strings in loadFromPrefs with the write in
     * AdFetchThread.
     */
    static final Object LOCK = new Object();
    private static final String PREF_NAME = "ss_splash_ad";
    private static final String SPLASH_STR = "splash_str";
    private static final String AD_AREA_STR = "ad_area_str";
    private static final String BIND_APP_STR = "bind_app_str";
    private static final String LAST_LOGS = "last_logs";
    private static final String PRELOAD_IDS = "preload_ids";
    private static final String FETCH_TIME = "fetch_time";
    private static final String ADSAGE_CLOSE_PROTECT = "adsage_close_protect";
    
    /**
     * Ids of ads and app rules whose assets preloadImages fetched; saved as preload_ids, then sent
     * and cleared by the next fetch.
     */
    Set<Long> preloadIds;
    /**
     * ShowHistory per ad id, filled by isSplashEligible; while it is null, as before
     * loadFromPrefs, no outcome is recorded.
     */
    HashMap<Long, ShowHistory> historyMap;
    private static SplashAdManager instance = null;
    
	/**
	 * Private, so getInstance is the only way to create one; the BoundedIdCache and HashMap built
	 * here are not kept.
	 */
	private SplashAdManager(Context context) {
		new BoundedIdCache(50);
		new HashMap<>();
		this.appContext = context.getApplicationContext();
	}
	
	/**
	 * Only the application context is kept, so the caller's Context is not held by the singleton;
	 * the first call loads the stored ads.
	 */
	public static synchronized SplashAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new SplashAdManager(context);
            // the stored ads, which the splash reads (adBundle) as soon as it has the manager
            instance.loadFromPrefs();
        }
        return instance;
    }
	
	/**
	 * The app's start (AbstractAppData.loadAndApplyPrefs): fetches the ads from the ad API unless a
	 * fetch runs; AdFetchThread posts its result back as message 10 or 11.
	 */
	public final void init() {
		if (this.requesting) return;
		this.requesting = true;
		new AdFetchThread(this, "SplashAdFetch", IRequest.Priority.NORMAL, getSplashHeight()).start();
	}

	/**
	 * The raw ad strings, history and preload ids are read under LOCK; parsing the ad strings and
	 * starting the preload happen after it is released. Malformed last_logs or preload_ids stop
	 * reading at the error but keep what was read, so both collections are at least empty sets.
	 */
	public final void loadFromPrefs() {
        if (this.initialized) return;
        this.initialized = true;
        String splashStr;
        String areaStr;
        String bindStr;
        long fetchTime;
        synchronized (LOCK) {
            SharedPreferences sharedPreferences = this.appContext.getSharedPreferences(PREF_NAME, 0);
            splashStr = sharedPreferences.getString(SPLASH_STR, "");
            areaStr = sharedPreferences.getString(AD_AREA_STR, "");
            bindStr = sharedPreferences.getString(BIND_APP_STR, "");
            fetchTime = sharedPreferences.getLong(FETCH_TIME, 0L);
            sharedPreferences.getLong(ADSAGE_CLOSE_PROTECT, 0L);
            this.preloadIds = new HashSet<Long>();
            this.historyMap = new HashMap<Long, ShowHistory>();
            try {
                String string = sharedPreferences.getString(LAST_LOGS, "");
                if (!AppHelpers.isEmpty(string)) {
                    JSONArray array = new JSONArray(string);
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject json = array.optJSONObject(i);
                        // Entries without both id and history are skipped; a repeated id keeps the
                        // last one.
                        if (json == null || !json.has("id") || !json.has("history")) continue;
                        long id = json.optLong("id");
                        JSONArray history = json.optJSONArray("history");
                        ShowHistory showHistory = new ShowHistory();
                        showHistory.load(history);
                        this.historyMap.put(id, showHistory);
                    }
                }
                string = sharedPreferences.getString(PRELOAD_IDS, "");
                if (!AppHelpers.isEmpty(string)) {
                    JSONArray array = new JSONArray(string);
                    for (int i = 0; i < array.length(); ++i) {
                        // optLong gives 0 for an entry that is not a number.
                        this.preloadIds.add(array.optLong(i));
                    }
                }
            } catch (Exception exception) {
            }
        }
        // If this throws, adBundle keeps its current value.
        try {
            this.adBundle = buildAdBundle(splashStr, areaStr, bindStr, fetchTime);
            preloadImages(this.adBundle);
        } catch (Exception exception) {
        }
    }
	
	/**
	 * Each of the three sections is parsed on its own and an absent or malformed one stays empty,
	 * so a bad area string does not drop the splash ads.
	 */
	private static AdBundle buildAdBundle(String splashStr, String areaStr, String bindStr, long fetchTime) {
        AdBundle adBundle = new AdBundle();
        if (!AppHelpers.isEmpty(splashStr)) {
            try {
                JSONArray array = new JSONArray(splashStr);
                adBundle.parseSplashAds(array, fetchTime);
            } catch (Exception e) {
            }
        }
        if (!AppHelpers.isEmpty(areaStr)) {
            try {
                JSONArray array = new JSONArray(areaStr);
                adBundle.parseAreaAds(array);
            } catch (Exception e) {
            }
        }
        if (!AppHelpers.isEmpty(bindStr)) {
            try {
                JSONObject json = new JSONObject(bindStr);
                adBundle.parseSettings(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adBundle;
    }
	
	/**
	 * Runs on the main looper. Message 10 with an AdBundle stamps lastFetchTime, starts preloading
	 * the new bundle and then publishes it; 11 only clears requesting; other codes, such as 103
	 * and 104 from AdFetchThread, are ignored.
	 */
	@Override
    public final void handleMsg(Message message) {
        switch (message.what) {
            case 10: {
	            AdBundle adBundle;
                this.requesting = false;
                if (!(message.obj instanceof AdBundle)) break;
                adBundle = (AdBundle) message.obj;
                this.lastFetchTime = System.currentTimeMillis();
                // preloadImages gets the incoming bundle directly, before it becomes
                // this.adBundle.
                preloadImages(adBundle);
                if (adBundle != null) {
                    this.adBundle = adBundle;
                }
                Iterator<Object> iterator = observers.iterator();
                while (iterator.hasNext()) {
	                iterator.next();
                }
                break;
            }
            case 11: {
                this.requesting = false;
                break;
            }
            default:
                break;
        }
    }
	
	/**
	 * Returns the first area ad whose area equals the argument and, when type is non-empty, whose
	 * type matches too; an empty area or no match gives null. E.g. ("feed", "") returns the first
	 * feed ad of any type.
	 */
	public final AreaAd findAreaAd(String area, String type) {
        AdBundle adBundle = this.adBundle;
        if (adBundle != null && !AppHelpers.isEmpty(area)) {
            boolean checkType = !AppHelpers.isEmpty(type);
            try {
                Iterator<AreaAd> iterator = adBundle.areaAds.iterator();
                while (iterator.hasNext()) {
                    AreaAd areaAd = iterator.next();
                    if (!area.equals(areaAd.area) || checkType && !type.equals(areaAd.type)) continue;
                    return areaAd;
                }
            } catch (Exception exception) {
            }
        }
        return null;
    }
	
	/**
	 * Walks splash ads in order: each ad's interval creatives are tried first and the first
	 * eligible one wins at once, otherwise the ad itself is tried. ignoreInterval skips the
	 * leave-interval check, startTime is the leave time it measures from, and the splash interval
	 * is measured from AdManager's ad start time. Each check updates historyMap, and saveCache
	 * persists the counts before returning.
	 */
	public final SplashAd pickSplashAd(boolean ignoreInterval, long startTime) {
        long curTime = System.currentTimeMillis();
        long adStartTime = AdManager.getInstance().getAdStartTime();
        AdBundle adBundle = this.adBundle;
        if (adBundle == null) {
            return null;
        }
        SplashAd splashAdRet = null;
        SplashAd creativeRet = null;
        try {
            for (SplashAd splashAd : adBundle.splashAds) {
                if (!splashAd.intervalCreatives.isEmpty()) {
                    for (SplashAd mSplashAd : splashAd.intervalCreatives) {
                        if (mSplashAd == null || !mSplashAd.isValid() || !this.isSplashEligible(mSplashAd, curTime, adStartTime, ignoreInterval, startTime)) continue;
                        creativeRet = mSplashAd;
                        break;
                    }
                    if (creativeRet != null) break;
                }
                // the parent ad itself is checked once none of its creatives fits
                if (isSplashEligible(splashAd, curTime, adStartTime, ignoreInterval, startTime)) {
                    splashAdRet = splashAd;
                    break;
                }
            }
        } catch (Exception exception) {
            // Any exception drops a parent match, while a creative already found is still
            // returned.
            splashAdRet = null;
        }
        // If this save throws, the creative is still returned through splashAdRet after a second
        // save attempt.
        if (creativeRet != null) {
            try {
                this.saveCache();
                return creativeRet;
            } catch (Exception exception) {
                splashAdRet = creativeRet;
            }
        }
        this.saveCache();
        return splashAdRet;
    }
    
	/**
	 * Checks run in a fixed order and the first failure sets the code: 1 before the display
	 * window, 2 after it, 3 within leaveInterval of leaveTime unless ignoreLeave, 4 within
	 * splashInterval of lastSplashTime, 5 download skip, 6 image not cached, 7 not taller than
	 * wide, 8 video not cached, 9 to 11 type 3 missing its image, its video or both; 0 means
	 * eligible. E.g. loadTime T, displayAfter 60, expireSeconds 3600 gives a window from T+60 s to
	 * T+3660 s.
	 */
	private boolean isSplashEligible(SplashAd splashAd, long now, long lastSplashTime, boolean ignoreLeave, long leaveTime) {
        boolean isValid;
        int result;
        if (splashAd.loadTime + splashAd.displayAfter * 1000L > now) {
            isValid = false;
            result = 1;
        } else if (splashAd.loadTime + splashAd.displayAfter * 1000L + splashAd.expireSeconds * 1000L < now) {
            isValid = false;
            result = 2;
        } else if (!ignoreLeave && now - leaveTime < splashAd.leaveInterval * 1000L) {
            isValid = false;
            result = 3;
        } else if (now - lastSplashTime < splashAd.splashInterval * 1000L) {
            isValid = false;
            result = 4;
        } else if (splashAd.shouldSkipDownload(this.appContext)) {
            isValid = false;
            result = 5;
        } else if (splashAd.splashType == 0 && !isImageAdCached(splashAd.image)) {
            isValid = false;
            result = 6;
        } else if (splashAd.height <= splashAd.width) {
            isValid = false;
            result = 7;
        } else if (splashAd.splashType == 2 && !isVideoAdCached(splashAd.videoInfo)) {
            isValid = false;
            result = 8;
        } else if (splashAd.splashType == 3 && isVideoAdCached(splashAd.videoInfo) && !isImageAdCached(splashAd.image)) {
            isValid = false;
            result = 9;
        } else if (splashAd.splashType == 3 && !isVideoAdCached(splashAd.videoInfo) && isImageAdCached(splashAd.image)) {
            isValid = false;
            result = 10;
        } else if (splashAd.splashType == 3 && !isVideoAdCached(splashAd.videoInfo) && !isImageAdCached(splashAd.image)) {
            isValid = false;
            result = 11;
        } else {
            isValid = true;
            result = 0;
        }
        // Each outcome, including 0, increments that code's counter for the ad; an unseen ad id
        // first gets an empty ShowHistory.
        if (this.historyMap != null) {
			if (!this.historyMap.containsKey(Long.valueOf(splashAd.adId))) {
				this.historyMap.put(Long.valueOf(splashAd.adId), new ShowHistory());
			}
            ShowHistory showHistory = this.historyMap.get(Long.valueOf(splashAd.adId));
            if (showHistory != null && result >= 0) {
                int count = 0;
                if (showHistory.counts.containsKey(result)) {
                    count = showHistory.counts.get(result);
                }
                showHistory.counts.put(result, count + 1);
            }
        }
        return isValid;
    }
    
	/**
	 * Writes historyMap as [{id, history}] to last_logs and preloadIds as a JSON array to
	 * preload_ids, each only when the collection exists; a JSON failure skips the apply, so
	 * neither key is written.
	 */
	final void saveCache() {
        SharedPreferences.Editor edit = this.appContext.getSharedPreferences(PREF_NAME, 0).edit();
        try {
            if (this.historyMap != null) {
                JSONArray array = new JSONArray();
                Iterator<Long> iterator = this.historyMap.keySet().iterator();
                while (iterator.hasNext()) {
                    long key = iterator.next();
                    ShowHistory showHistory = this.historyMap.get(key);
                    if (showHistory == null) continue;
                    JSONObject json = new JSONObject();
                    json.put("id", key);
                    json.put("history", showHistory.toJson());
                    array.put(json);
                }
                edit.putString("last_logs", array.toString());
            }
            if (this.preloadIds != null) {
                JSONArray array = new JSONArray();
                for (Long id : this.preloadIds) {
                    array.put(id);
                }
                edit.putString("preload_ids", array.toString());
            }
            EditorCompat.apply(edit);
        }
        catch (Exception exception) {
        }
    }
    
	/**
	 * Skips the leave-interval check; AdManager's ad end time is passed as the leave time, which
	 * that skip leaves unread.
	 */
	public final SplashAd pickSplashAdNow() {
        return this.pickSplashAd(true, AdManager.getInstance().getAdEndTime());
    }

    /** Logs a splash event (such as no ad being shown) with its tag and label. */
    public final void trackEvent(String tag, String label) {
        EventLogger.onEvent(this.appContext, tag, label);
    }
	
	/**
	 * Returns at once without a bundle, network or storage; otherwise a worker thread preloads
	 * splash ads and then app images in list order and saves the cache at the end. Off Wi-Fi the
	 * splash loop stops at the first image splash that loads, or at the first non-image splash
	 * whose predownload allows the network, and the app loop stops after the first app image that
	 * loads.
	 */
	private void preloadImages(final AdBundle adBundle) {
        if (adBundle == null || !NetworkUtils.isNetworkAvailable(this.appContext)) {
            return;
        }
        try {
            final ImageManager imageLoader = new ImageManager(this.appContext);
			final VideoCache videoCache = new VideoCache(this.appContext);
            if (!ImageManager.isStorageAvailable()) {
                return;
            }
            final List<SplashAd> splashAds = adBundle.splashAds;
            final List<AppRule> apps = adBundle.settings.apps;
            new WorkerThread() {
                @Override
                public void execute() {
                    int appCount = 0;
                    if (SplashAdManager.this.preloadIds == null) {
                        SplashAdManager.this.preloadIds = new HashSet<Long>();
					}
                    int splashCount = 0;
                    for (SplashAd splashAd : splashAds) {
                        // The network type is read again for each ad, so a switch during the run
                        // changes how later ads are handled.
                        NetworkType networkType = NetworkUtils.getNetworkType(SplashAdManager.this.appContext);
                        boolean isWifi = networkType == NetworkType.WIFI;
                        int networkFlag;
                        switch (networkType) {
                            case MOBILE: {
                                networkFlag = 16;
                                break;
                            }
                            case MOBILE_2G: {
                                networkFlag = 8;
                                break;
                            }
                            case MOBILE_3G: {
                                networkFlag = 4;
                                break;
                            }
                            case WIFI: {
                                networkFlag = 1;
                                break;
                            }
                            default: {
                                networkFlag = 0;
                                break;
                            }
                        }
                        // With predownload 1 on 3G (flag 4) the mask gives 0, so only an already
                        // cached video path is filled in and nothing is downloaded; predownload 17
                        // would allow Wi-Fi and generic mobile.
                        if ((networkFlag & splashAd.predownload) <= 0) {
	                        fillVideoPath(splashAd.splashType, splashAd.videoInfo, videoCache);
                            continue;
                        }
                        if (splashAd.splashType == 0) {
                            boolean loaded = loadImageAd(imageLoader, splashAd.image);
                            if (loaded) {
                                SplashAdManager.this.preloadIds.add(splashAd.adId);
							}
                            // Interval creatives are preloaded only on Wi-Fi, and each one that
                            // loads records the parent's adId.
                            if (isWifi && !splashAd.intervalCreatives.isEmpty()) {
                                for (SplashAd intervalCreative : splashAd.intervalCreatives) {
                                    if (intervalCreative == null || !intervalCreative.isValid() || !loadImageAd(imageLoader, intervalCreative.image)) continue;
                                    SplashAdManager.this.preloadIds.add(splashAd.adId);
                                }
                            }
							if (loaded) {
								++splashCount;
							}
							if (isWifi || splashCount <= 0) continue;
                        } else if (isWifi) {
                            if (loadSplashAd(videoCache, imageLoader, splashAd)) {
                                SplashAdManager.this.preloadIds.add(splashAd.adId);
                                ++splashCount;
                            }
                            continue;
                        }
                        // off Wi-Fi, stop preloading further splashes
                        break;
                    }

                    // A rule with an empty url has no ImageInfo, so loadImageAd returns false and
                    // nothing is recorded.
                    for (AppRule appRule : apps) {
                        boolean isWifi = NetworkUtils.isWifi(SplashAdManager.this.appContext);
                        ImageInfo imageInfo = null;
                        if (!AppHelpers.isEmpty(appRule.url)) {
                            imageInfo = new ImageInfo(appRule.url, null);
                        }
                        if (loadImageAd(imageLoader, imageInfo)) {
                            SplashAdManager.this.preloadIds.add((long) appRule.ruleId);
                            ++appCount;
                        }
                        if (!isWifi && appCount > 0) break;
                    }

                    // Saves preloadIds so the next fetch reports them.
                    SplashAdManager.this.saveCache();
                }
            }.start();
        }
        catch (Throwable throwable) {
        }
    }

	/**
	 * Sets localPath only for types 2 and 3 whose video is already in the cache; nothing is
	 * downloaded here.
	 */
	static void fillVideoPath(int splashType, VideoInfo videoInfo, VideoCache videoCache) {
        if (videoInfo == null || videoCache == null || splashType != 2 && splashType != 3 || !videoCache.hasVideo(videoInfo.videoId)) {
            return;
        }
        videoInfo.localPath = videoCache.getVideoPath(videoInfo.videoId);
    }
	
	/**
	 * Takes the app rules whose package is not installed and picks the one after the rule matching
	 * AdManager's app name, wrapping to the first; with no match it takes the first. E.g.
	 * candidates [a, b, c] with app name b picks c, and with c picks a. True only when that rule's
	 * url image is cached under its MD5 key.
	 */
	public final boolean hasAppAd() {
        String appName = AdManager.getInstance().getAppName();
        ArrayList<AppRule> apps = this.adBundle.settings.apps;
        ArrayList<AppRule> candidates = new ArrayList<AppRule>();
        for (AppRule appRule : apps) {
			if (!AppUtils.isInstalled(this.appContext, appRule.packageName)) {
				candidates.add(appRule);
			}
        }

		AppRule appRule = null;
		if (candidates.size() > 0) {
			// pick the app following the one that matches the current app name
			int i = 0;
			while (true) {
				if (i >= candidates.size()) {
					i = -1;
					break;
				}

				AppRule current = candidates.get(i);
				if (!AppHelpers.isEmpty(appName) && !AppHelpers.isEmpty(current.packageName) && appName.equals(current.packageName))
					break;

				i++;
			}

			int index = i + 1;
			if (index < 0 || index >= candidates.size())
				index = 0;

			appRule = candidates.get(index);
		}

        return appRule != null && isFileCached(DigestUtils.md5Hex(appRule.url));
    }
	
	/**
	 * False for a missing image or key. Otherwise whether the image of the key is in the image cache.
	 */
	public final boolean isImageAdCached(ImageInfo imageInfo) {
    	if (imageInfo == null || AppHelpers.isEmpty(imageInfo.mKey)) {
    	    return false;
    	}
    	return isFileCached(imageInfo.mKey);
    }
    
    /**
     * False for no VideoInfo or an empty videoId; otherwise asks a new VideoCache whether that id
     * is stored.
     */
    public final boolean isVideoAdCached(VideoInfo videoInfo) {
    	if (videoInfo == null || AppHelpers.isEmpty(videoInfo.videoId)) {
        	return false;
        }
        
        return new VideoCache(this.appContext).hasVideo(videoInfo.videoId);
    }
    
    /** True when the image of the key is in the image cache, in either of its places. */
    private static boolean isImageCached(ImageManager imageManager, String key) {
        return new File(imageManager.getImagePath(key)).isFile()
                || new File(imageManager.getAlternateImagePath(key)).isFile();
    }

    /**
     * An empty key is never cached; otherwise both image paths are checked through a new
     * ImageManager.
     */
    private boolean isFileCached(String key) {
        if (AppHelpers.isEmpty(key)) {
            return false;
        }
        
        return isImageCached(new ImageManager(this.appContext), key);
    }
	
	/**
	 * True when the image already sits in either cache place or a download succeeds. A failed
	 * download gets one more try unless the first attempt threw and AdManager.isEnabled rejects
	 * the code from handleException; any other failure gives false.
	 */
	final boolean loadImageAd(ImageManager imageLoader, ImageInfo imageInfo) {
        boolean retry = true;
        boolean loadSuccess = false;
        if (imageInfo == null) {
            return false;
        }
        try {
            String imageKey = imageInfo.mKey;
            String dirPath = imageLoader.getImageDir(imageKey);
            String tmpDirPath = imageLoader.getAlternateTempFilePath(imageKey);
            String imageName = ImageManager.getImageName(imageKey);

            if (isImageCached(imageLoader, imageKey)) {
                loadSuccess = true;
            } else {
                try {
                    loadSuccess = AdManager.getInstance().downloadFiles(null, -1, imageInfo.mUri, AdModel.parseUrls(imageInfo.mUrlList),
                                                                        dirPath, tmpDirPath, imageName, null, null);
                } catch (Throwable throwable) {
                    int retCode = AdManager.getInstance().handleException(this.appContext, throwable);
                    if (!AdManager.getInstance().isEnabled(retCode)) {
                        retry = false;
                    }
                }

                if (!loadSuccess && retry) {
                    loadSuccess = AdManager.getInstance().downloadFiles(null, -1, imageInfo.mUri, AdModel.parseUrls(imageInfo.mUrlList), dirPath,
                                                                        tmpDirPath, imageName, null, null);
                }
            }
        } catch (Throwable e) {
        }
        
        return loadSuccess;
    }
	
	/**
	 * Downloads the video of a type 2 or 3 ad with the same one-retry rule as loadImageAd and sets
	 * videoInfo.localPath on success. Type 2 needs only the video, type 3 also needs its image;
	 * other types, a missing video URL list or a null cache give false.
	 */
	final boolean loadSplashAd(VideoCache videoCache, ImageManager imageLoader, SplashAd splashAd) {
        boolean hasVideo = false;
        if (splashAd == null || videoCache == null) {
            return false;
        }
        try {
            VideoInfo videoInfo = splashAd.videoInfo;
            if (videoInfo == null || videoInfo.videoUrls == null || videoInfo.videoUrls.size() <= 0) {
                return false;
            }
            // splashUrl holds Base64 text; the decoded string is passed as the download URI, and a
            // failed decode gives an empty string.
            String decode = decodeBase64(splashAd.splashUrl);

            String videoId = videoInfo.videoId;
            // The target directory is the cache directory plus the id's hash prefix;
            // internalVideoDir, when set, is passed as the second directory argument.
            String videoPath = videoCache.videoDir + VideoCache.getHashPrefix(videoId);
            String internalVideoDir = null;
			if (!AppHelpers.isEmpty(videoCache.internalVideoDir)) {
                internalVideoDir = videoCache.internalVideoDir + VideoCache.getHashPrefix(videoId);
            }
			
            String fileName = VideoCache.getFileName(videoId);
            boolean retry = true;
			
            if (splashAd.splashType == 2) {
                // A cached video counts as success without a download.
                if (videoCache.hasVideo(videoId)) {
                    videoInfo.localPath = videoCache.getVideoPath(videoId);
                    return true;
                }

                try {
                    hasVideo = AdManager.getInstance().downloadFiles(null, -1, decode,
                            videoInfo.videoUrls, videoPath, internalVideoDir,
                            fileName, null, null);
                } catch (Throwable throwable) {
                    int retCode = AdManager.getInstance().handleException(this.appContext, throwable);
                    if (!AdManager.getInstance().isEnabled(retCode)) {
                        retry = false;
                    }
                }

                if (!hasVideo && retry) {
                    hasVideo = AdManager.getInstance().downloadFiles(null, -1, decode,
                            videoInfo.videoUrls, videoPath, internalVideoDir,
                            fileName, null, null);
                }

                if (hasVideo) {
                    videoInfo.localPath = videoCache.getVideoPath(videoId);
                }
                return hasVideo;
            } else if (splashAd.splashType == 3) {
            	if (imageLoader == null) {
            	    return false;
            	}
            	
            	// With the video already cached, the result depends only on the image.
            	if (videoCache.hasVideo(videoId)) {
            	    videoInfo.localPath = videoCache.getVideoPath(videoId);
            	    return loadImageAd(imageLoader, splashAd.image);
            	}
                
                try {
                    hasVideo = AdManager.getInstance().downloadFiles(null, -1, decode,
                            videoInfo.videoUrls, videoPath, internalVideoDir,
                            fileName, null, null);
                } catch (Throwable throwable) {
                    int retCode = AdManager.getInstance().handleException(this.appContext, throwable);
                    // retry is taken straight from isEnabled, which gives the same outcome as the
                    // type 2 branch.
                    retry = AdManager.getInstance().isEnabled(retCode);
                }
				
                if (!hasVideo && retry) {
					hasVideo = AdManager.getInstance().downloadFiles(null, -1, decode,
                            videoInfo.videoUrls, videoPath, internalVideoDir,
                            fileName, null, null);
				}
				
				if (hasVideo) {
					videoInfo.localPath = videoCache.getVideoPath(videoId);
				}
				
                // The image is loaded even when the video failed, and both must succeed.
                return loadImageAd(imageLoader, splashAd.image) && hasVideo;
            }
            return false;
        } catch (Throwable throwable) {
			throwable.printStackTrace();
        }
        
        return hasVideo;
    }
	
	/**
	 * Decodes standard Base64 to a UTF-8 string; empty input or any decode error gives an empty
	 * string.
	 */
	private static String decodeBase64(String encode) {
        if (!AppHelpers.isEmpty(encode)) {
            try {
                byte[] data = Base64.decode(encode, Base64.DEFAULT);
                return new String(data, "utf-8");
            } catch (Throwable throwable) {
            }
        }
        
        return "";
    }
	
	/**
	 * Shows the ad's cached image in splashView, as an animated GIF when the file is a GIF and
	 * otherwise as a bitmap from decodeFileToSize with 640 and 960, and returns whether it did.
	 * outIsGif[0], when given, reports the GIF check. On success it passes the current time to
	 * AdManager.setLastAdId, reports a show for image ads and sets the background visibility. Null
	 * arguments, no image key, unavailable storage or an undecodable bitmap give false.
	 */
	@SuppressLint("UseSparseArrays")
    public final boolean showImageSplash(Context context, SplashAd splashAd, ImageView bg,
    		ImageView splashView, final ImageListener gifListener, Boolean[] outIsGif) {
        boolean showed = false;
		
        if (context == null || splashAd == null || splashView == null) {
            return showed;
        }
		
        try {
            Resources res = context.getResources();
            final boolean fitXy = res.getBoolean(R.bool.splash_fit_xy);

            boolean fullScreen = res.getBoolean(R.bool.splash_full_screen);
            
            boolean showBg = false;
            // The banner background is used only when a bg view is given and the ad has bannerMode
            // 1.
            if (bg != null &&
            		splashAd.bannerMode == 1) {
                showBg = true;
            }

            // With fit_xy the background is stretched to computeImageHeight's height; it is set
            // INVISIBLE below, so it keeps its space without drawing.
            if (showBg && fitXy) {
            	ViewGroup.LayoutParams params = bg.getLayoutParams();
            	params.height = computeImageHeight(fullScreen);
            	bg.setScaleType(ImageView.ScaleType.FIT_XY);
            	bg.setLayoutParams(params);
            }

            String key = null;
            if (splashAd.image != null) {
                key = splashAd.image.mKey;
            }
            
            if (AppHelpers.isEmpty(key)) {
                return false;
            }
            
            final ImageManager imageLoader = new ImageManager(context);
            if (!ImageManager.isStorageAvailable()) {
                return false;
            }
			
            String imageFilePath = imageLoader.getImagePath(key);
            File imageFile = new File(imageFilePath);
            // Falls back to the alternate cache path when the primary file is missing.
            if (!imageFile.isFile()) {
                imageFilePath = imageLoader.getAlternateImagePath(key);
            }

            boolean isGif = false;
            if (FileUtils.getImageType(imageFilePath) == FileUtils.ImageType.GIF) {
                isGif = true;
            }
            if (outIsGif != null) {
                outIsGif[0] = isGif;
            }
			
            if (isGif) {
                try {
                    GifDrawable gifDrawable = new GifDrawable(imageFilePath);
					gifDrawable.addAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationCompleted(int loopNumber) {
							if (gifListener != null) {
								gifListener.onGifAnimationCompleted();
							}
						}
					});
                    splashView.setImageDrawable(gifDrawable);
					// repeat 0 limits the GIF to a single loop; otherwise its own loop count
					// stands.
					if (splashAd.repeat == 0) {
						gifDrawable.setLoopCount(1);
					}
					if (gifListener != null) {
						gifListener.onGifShown();
					}
                    
                    showed = true;
                } catch (Throwable e) {
                }
            }
            
            if (!showed) { // show as bitmap
                // Also reached when building the GIF threw, so a GIF that fails to load falls back
                // to a bitmap decode of the same file.
                Bitmap bitmap = null;
                
                try {
					bitmap = AppHelpers.decodeFileToSize(imageFilePath, 640, 960);
                } catch (Throwable e) {
                    new StringBuilder("load splash bitmap exception: ").append(e);
                }
                if (bitmap == null) {
                    return false;
                }

                splashView.setImageBitmap(bitmap);
            }
            
            AdManager.getInstance().setLastAdId(System.currentTimeMillis());
            // A show is reported here only for image splashes, type 0.
            if (splashAd.splashType == 0) {
            	AdModel.reportShow(context, "splash_ad", splashAd, 3);
            }
            
            if (bg != null) {
            	// Background visibility: bannerMode 1 with fit_xy is INVISIBLE, bannerMode 1
            	// without fit_xy is VISIBLE, anything else is GONE.
            	if (showBg == true) {
            		if (fitXy == true) {
            			bg.setVisibility(ImageView.INVISIBLE);
            		} else {
                        bg.setVisibility(ImageView.VISIBLE);
            		}
            	} else {
                    bg.setVisibility(ImageView.GONE);
                }
            }

            splashView.setVisibility(ImageView.VISIBLE);
            showed = true;
		
        } catch (Exception e) {
            new StringBuilder("tryShowImageSplash exception: ").append(e);
            showed = false;
        }
        
        return showed;
    }
	
	/**
	 * With fit_xy the height comes from computeImageHeight; otherwise it is the splash_banner
	 * drawable's intrinsic height. When that is not positive a density table applies: up to 1.1
	 * gives 100, up to 1.6 gives 160, above 2.1 and below 5 gives density times 100 (3.0 gives
	 * 300), and anything else, including 1.6 to 2.1, gives 200.
	 */
	public final int getSplashHeight() {
        Resources res = this.appContext.getResources();
        final boolean fitXy = res.getBoolean(R.bool.splash_fit_xy);
        final boolean fullScreen = res.getBoolean(R.bool.splash_full_screen);

        if (fitXy) {
        	return computeImageHeight(fullScreen);
        }
        
        Drawable d = res.getDrawable(R.drawable.splash_banner);
        int height = -1;
        if (d != null) {
            height = d.getIntrinsicHeight();
        }

        if (height <= 0) {
            float density = this.appContext.getResources().getDisplayMetrics().density;
            if (density <= 1.1) {
                height = 100;
            } else if (density <= 1.6) {
                height = 160;
            } else if (density > 2.1 && density < 5.0f) {
                height = (int) (density * 100.0f);
            } else {
                height = 200;
            }
        }
        
        return height;
    }
	
	/**
	 * Scales the usable screen height by 200 over a divisor chosen by density: 480 up to 1.1, 960
	 * up to 1.6, else 1260. E.g. 1920 px tall at density 3 with a 63 px status bar, not full
	 * screen, gives 1857 x 200 / 1260 = 294 with integer division.
	 */
	private int computeImageHeight(boolean fullScreen) {
    	int bh = 200;
    	
    	int dpi = 0;
    	ScreenUtils.getScreenSize(this.appContext, this.screenSize);
    	float density = this.appContext.getResources().getDisplayMetrics().density;
        if (density <= 1.1) {
            dpi = 480;
        } else if (density <= 1.6) {
            dpi = 960;
        } else {
        	dpi = 1260;
        }
        int screenHeight = this.screenSize.y;
        
        int actualScreenHeight = screenHeight;
        if (!fullScreen) {
        	actualScreenHeight = screenHeight - DimensUtils.getStatusBarHeight(this.appContext);
        }
        
        bh = actualScreenHeight * bh / dpi;
    	
        return bh;
    }
	
	/**
	 * Returns null unless both area and type are non-empty; interval, title and wap_app_url are
	 * read and discarded.
	 */
	static AreaAd parseAreaAd(JSONObject json) {
        AreaAd result = null;
        try {
            AreaAd areaAd = new AreaAd();
            areaAd.area = json.optString("area");
            areaAd.type = json.optString("type");
            json.optLong("interval");
            json.optString("title");
            json.optString("wap_app_url");
            if (!TextUtils.isEmpty(areaAd.area) && !TextUtils.isEmpty(areaAd.type)) {
                result = areaAd;
            }
        }
        catch (Exception exception) {
        }
        return result;
    }
}
