/*
 * Runs a live wallpaper that draws an animated weather scene with OpenGL ES and keeps the
 * condition it shows up to date. Device coordinates arrive through the fused location API and are
 * stored in shared preferences. A once-a-minute time-tick receiver decides when a fetch is due,
 * and a background thread downloads the weather feed and parses it line by line into a
 * WeatherConditions index, sunrise and sunset times and a night flag. That state lives in static
 * fields shared by every thread. The renderer checks the image-set-change flag on each frame,
 * reloads the textures for the current condition and day or night, then draws the layered scene.
 */
package com.lanvoria.mountain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.lanvoria.mountain.setting.CONSTANTS;
import com.lanvoria.mountain.setting.WalllpaperSetting;
import com.lanvoria.mountain.utility.Weather;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The service is its own Google API connection and location listener, so the callbacks below run
 * against this instance. Almost all state is static, which lets the renderer, the fetch thread and
 * the receiver reach it without holding a reference.
 */
public class WallpaperService extends GLWallpaperService implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Assigned in onCreateEngine each time the system asks for an engine. The renderer reaches the
	 * preview thread through getEngine(), which returns this field.
	 */
	public static CSPWallpaperEngine mWallpaperEngine;
	/**
	 * Set in initService. The static helpers and the renderer dereference it without a null check,
	 * except setSurfaceCreated, so they rely on onCreate having already run.
	 */
	public static WallpaperService mMainService;
	private final boolean TESTMODE = true;
	/**
	 * Read by onDoubleTouchEvent. Together with the full-version flag it gates the double-tap
	 * weather cycle.
	 */
	public static boolean isEnableDoubleTab = true;
	/**
	 * Read at the end of drawObjects. When false, the refresh icon is never drawn, though touches
	 * in its area are still handled.
	 */
	public static boolean isRefresh_displayed = true;
	/**
	 * When false, the day branch of the sun block is skipped and drawing falls into the night
	 * branch, and the sun flare is also skipped.
	 */
	public static boolean isSun_displayed = true;
	private static final String TAG = "mountainWallpaper";
	private static Context mContext = null;
	/**
	 * Request flag for the renderer. Setting it true makes the next onDrawFrame call loadImages,
	 * and that call clears the flag after the textures are loaded.
	 */
	private static boolean mbImageSetChange = false;
	private static SharedPreferences mPref = null;
	/**
	 * Outcome of the last fetch, mirrored in the "last_updated_result" preference.
	 */
	private static boolean mbLastUpdateSuccess = false;
	/**
	 * Counts consecutive failed fetches. TimeTickReceiver uses it as an exponent of two when it
	 * decides whether a failed update is due again, and a successful condition change resets it to
	 * zero.
	 */
	private static int mnLastUpdateFailureCount = 0;

	/**
	 * User overrides for checkIsDayOrNight. Night is tested first, so if both flags are set the
	 * scene is night.
	 */
	public static boolean isUserSelectNight = false;
	public static boolean isUserSelectDay = false;

	/**
	 * Update interval in minutes. It is compared against elapsed minutes in checkUpdate and in
	 * TimeTickReceiver.
	 */
	private static long mnInterval = 0;
	/**
	 * Wall-clock milliseconds of the last scheduled fetch. It is restored from preferences and
	 * restamped by TimeTickReceiver before each fetch starts.
	 */
	private static long mLastUpdatedTime = 0;
	private static String mCurWeather = "";
	private static String mPrevWeather = "";
	/**
	 * Ordinal of the condition to display. Several threads write it: the fetch thread through
	 * getWeatherText, the preview thread, double taps and the engine's resume code. The GL thread
	 * reads it on every frame.
	 */
	private static int mnCurWeather = WeatherConditions.D1_CLEAR.ordinal();
	private static int mnPrevWeather = WeatherConditions.D1_CLEAR.ordinal();
	/**
	 * Stays false while a manual refresh is in flight. drawObjects spins the refresh icon until
	 * checkWeather sets it back to true.
	 */
	public static boolean isRefreshDONE = true;
	/**
	 * Written through the renderer's setIsPreview and by the engine. PreviewThread loops only
	 * while this is true.
	 */
	private static boolean mbIsPreview = false;

	/**
	 * Sunrise and sunset are stored as hour*100+minute on a 24-hour clock, so 600 is 06:00 and
	 * 1800 is 18:00. getWeatherText overwrites both from the feed.
	 */
	private static int mnSunriseTime = 600;
	private static int mnSunsetTime = 1800;
	private static int mnHighTemp = 0;
	private static int mnLowTemp = 0;
	/**
	 * Night state last computed by checkIsDayOrNight. The renderer draws only when the loaded
	 * image set's day/night flag equals this value.
	 */
	private static boolean mbIsNight = false;

	/**
	 * Index into the renderer's four wave backgrounds, restored from "current_bg". It must stay
	 * within 0..3 because drawObjects indexes wave[] with it directly.
	 */
	public static int mCurrent_BG = 0;

	private static TimeTickReceiver mTimeTickReceiver = null;
	/**
	 * Copied from the application object at service creation. It gates the time-tick receiver,
	 * manual refresh and double-tap cycling, and it dims the refresh icon when false.
	 */
	public static boolean isFullversionSupported = false;

	// useful variables
	private int mLoadedImageset = WeatherConditions.D1_CLEAR.ordinal();
	/**
	 * With mLoadedImageset above, this records which condition and day/night state the textures
	 * now on the GPU belong to. onDrawFrame compares both against the current condition and
	 * mbIsNight before drawing anything.
	 */
	private boolean mLoadedImagesetDayNight = false;
	/**
	 * True while loadImages is swapping textures. The preview thread waits on it before advancing,
	 * and onDrawFrame skips drawing while it is set.
	 */
	private boolean mbImageSetLoading = false;
	private boolean mbSurfaceCreated = false;
	/**
	 * Set by convertWeatherIconToImageSet from the raw icon code, and read by the snow drawing to
	 * shrink flakes and add the extra snow4 layer.
	 */
	private boolean mbManySnows = true;
	private boolean mbManyClouds = true;

	private boolean mbStartLive = false;
	/**
	 * Display rotation captured in the engine's onResume. onSurfaceCreated compares it with the
	 * renderer's previous orientation before it requests a texture reload.
	 */
	private int mOrientation = 0;

	/**
	 * Built once in initLocation and reused, so a second call only reconnects.
	 */
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest = null;

	/**
	 * Messages posted from the fetch thread. A code of -1 is a no-op marker sent at the start of
	 * each check, and -100 raises the image-set-change flag so the renderer reloads textures on
	 * the GL thread.
	 */
	static Handler mWeatherHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				break;
			case -100:
				WallpaperService.mMainService.setImageSetChange(true);
				break;
			}
		}
	};

	/**
	 * Image-set categories. Their ordinals are what gets stored in mnCurWeather and persisted as
	 * "last_weather_conditon_num", so reordering the constants would change the meaning of saved
	 * values. D0_NOTHING is never produced by convertWeatherIconToImageSet.
	 */
	public enum WeatherConditions {
		D0_NOTHING, D1_CLEAR, D2_CLOUDY, D3_DREARY, D4_FOG, D5_RAIN_SHOWERS, D6_THUNDERSTORMS, D7_FLURRIES_SNOW, D8_ICE_COLD, D9_SLEET

	}

	/**
	 * Startup order matters here. initService must run first because it sets mContext, mPref and
	 * mMainService, which initLocation and checkUpdate then use.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		initService();
		initLocation();
		// Called with false, so the time check is skipped and it simply returns true. No fetch is
		// started here; fetches come from TimeTickReceiver or from a manual refresh.
		checkUpdate(false);
		// Relaxes the StrictMode thread policy of the calling thread to permit everything, and
		// does so only on API levels above 9.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
					.build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	/**
	 * Restores persisted state into the static fields. If any preference read throws, for example
	 * because a key was saved with another type, every field is reset to the defaults in the catch
	 * block.
	 */
	private void initService() {
		mContext = getApplicationContext(); // Read application context
		// The cast requires the application class to be OceanApplication. Any other application
		// class throws ClassCastException here and stops the service from being created.
		isFullversionSupported = ((OceanApplication) getApplicationContext()).ismFullVersionSupported();

		// The minute-tick receiver, and with it automatic weather fetching, exists only in the
		// full version. onDestroy wraps its unregister call in a try block for the case where
		// nothing was registered.
		if (isFullversionSupported) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
			mTimeTickReceiver = new TimeTickReceiver();
			registerReceiver(mTimeTickReceiver, filter);
		}

		mMainService = this;

		mPref = getSharedPreferences(CONSTANTS.PREF_KEY_NAME, MODE_PRIVATE);
		try {
			// The interval is stored in minutes, and 60 is used when the key is absent.
			setUpdateInterval(mPref.getLong("interval", 60)); // default: 60min
			mLastUpdatedTime = mPref.getLong("last_updated_time", 0);
			// The key names keep their existing spelling and must match the writes in checkWeather
			// and saveCurrentWeather, or the saved condition will not be found.
			mCurWeather = mPref.getString("last_weather_conditon", "no saved data");
			mnCurWeather = mPref.getInt("last_weather_conditon_num",
					WeatherConditions.D1_CLEAR.ordinal());
			mbLastUpdateSuccess = mPref.getBoolean("last_updated_result", false);
			mnLastUpdateFailureCount = 0;
			// Chooses which of the four wave textures is drawn. Values outside 0..3 would index
			// past the wave array in drawObjects.
			mCurrent_BG = mPref.getInt("current_bg", 0);
		} catch (Exception e) {
			e.printStackTrace();
			
			setUpdateInterval(60);
			mLastUpdatedTime = 0;
			mCurWeather = "no saved data";
			mnCurWeather = WeatherConditions.D1_CLEAR.ordinal();
			mbLastUpdateSuccess = false;
			mnLastUpdateFailureCount = 0;
		}
	}
	
	/**
	 * The client connects asynchronously and onConnected later calls startLocationUpdates, which
	 * reads mLocationRequest. The request is built after connect() is called, but it is ready
	 * before that callback can arrive on this thread.
	 */
	private void initLocation() {
		if(mGoogleApiClient == null)
			mGoogleApiClient = new GoogleApiClient.Builder(this)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(LocationServices.API).build();
		
		mGoogleApiClient.connect();
		
		mLocationRequest = new LocationRequest();
		// 60*60*1000 = 3,600,000 ms, so location updates are asked for at most once an hour with
		// balanced power accuracy, matching the default fetch interval.
		mLocationRequest.setInterval(60 * 60 * 1000);
		mLocationRequest.setFastestInterval(60 * 60 * 1000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	}

	/**
	 * Disconnects the location client and removes the tick receiver. Both are inside one try
	 * block, so if the disconnect throws, the receiver is not unregistered, and any exception is
	 * swallowed.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		try {
			mGoogleApiClient.disconnect();
			unregisterReceiver(mTimeTickReceiver);
		} catch (Exception e) {
		}

	}

	public WallpaperService() {
		super();
	}

	/**
	 * Stores the new position as floats under the keys getWeatherText reads. Nothing is fetched
	 * here; the next scheduled or manual check uses these coordinates.
	 */
	@Override
	public void onLocationChanged(Location loc) {
		SharedPreferences.Editor editor = mPref.edit();

		editor.putFloat("current_latitude", (float) loc.getLatitude());
		editor.putFloat("current_longitude", (float) loc.getLongitude());
		
		editor.commit();
	}

	/**
	 * Fires once the fused location client is connected, which is the earliest point at which
	 * location calls can be made.
	 */
	@Override
	public void onConnected(Bundle arg0) {
		startLocationUpdates();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
	}

	@Override
	public void onConnectionSuspended(int arg0) {
	}
	
	/**
	 * Seeds the preferences with the last known location, if there is one, so a fetch can run
	 * before the first update arrives, and then subscribes for hourly updates through
	 * onLocationChanged.
	 */
	protected void startLocationUpdates() {
		Location loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		
		if (loc != null) {
			SharedPreferences.Editor editor = mPref.edit();

			editor.putFloat("current_latitude", (float) loc.getLatitude());
			editor.putFloat("current_longitude", (float) loc.getLongitude());
			
			editor.commit();
		}
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}
		
	/**
	 * Runs on a background thread started by TimeTickReceiver or onRefreshPressed. It fetches the
	 * weather, persists the result and asks the renderer for a reload only when the condition
	 * index changes.
	 */
	private static void checkWeather() {
		// The snapshot is taken before the fetch because getWeatherText overwrites mnCurWeather as
		// a side effect. A failed fetch restores these values.
		mPrevWeather = mCurWeather;
		mnPrevWeather = mnCurWeather;
		Message msg = WallpaperService.mWeatherHandler.obtainMessage();
		msg.what = -1;
		WallpaperService.mWeatherHandler.sendMessage(msg);
		// A fetch is attempted only when Wi-Fi or mobile data is connected. Otherwise the failure
		// is recorded and the counter grows.
		if (checkNetAccessible()) {
			// Performs the network request on this thread. Besides returning the parsed text, it
			// updates mnCurWeather, the sunrise and sunset times and mbIsNight.
			Weather curWeather = getWeatherText();
			if (curWeather == null) {
				Log.e(TAG, "Fail to get Weather data" + mCurWeather);
				// Rolls back the condition so a failed or partial parse does not leave a
				// half-updated value for the renderer.
				mCurWeather = mPrevWeather;
				mnCurWeather = mnPrevWeather;
				mbLastUpdateSuccess = false;
				mnLastUpdateFailureCount++;
				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean("last_updated_result", false);
				editor.commit();

			} else {
				// The text is updated even when the condition index does not change, but it is
				// persisted only inside the change branch below.
				mCurWeather = curWeather.weathertext;
				// Only a change of category persists and signals. For example, going from ordinal
				// 1 (D1_CLEAR) to 5 (D5_RAIN_SHOWERS) saves 5 and posts -100, while going from one
				// clear-sky icon code to another leaves everything as it was.
				if (mnCurWeather != mnPrevWeather) {
					Log.d(TAG,
							"WeatherThread Weather changed : Prev: "
									+ WeatherConditions.values()[mnPrevWeather]
									+ " Cur: "
									+ WeatherConditions.values()[mnCurWeather]);

					SharedPreferences.Editor editor = mPref.edit();
					try {
						editor.putString("last_weather_conditon", mCurWeather);
						editor.putInt("last_weather_conditon_num", mnCurWeather);
						editor.putBoolean("last_updated_result", true);
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// update
					msg = WallpaperService.mWeatherHandler.obtainMessage();
					// Posting -100 reaches setImageSetChange through the handler instead of being
					// set directly from this thread.
					msg.what = -100;
					WallpaperService.mWeatherHandler.sendMessage(msg);

					mbLastUpdateSuccess = true;
					mnLastUpdateFailureCount = 0;
					mnPrevWeather = mnCurWeather;
					mPrevWeather = mCurWeather;
				} else {
					Log.d(TAG, "Weather no changed ");
				}
			}

		} else {
			Log.d(TAG, "CheckWeather failed");
			mbLastUpdateSuccess = false;
			SharedPreferences.Editor editor = mPref.edit();
			editor.putBoolean("last_updated_result", false);
			editor.commit();
			mnLastUpdateFailureCount++;
		}
		// Set in every branch, so the refresh icon stops spinning however the check ends.
		isRefreshDONE = true;

	}

	// checkWeather, for a thread of its own, so that no weather fetch blocks the main thread
	private static final Runnable mWeatherCheck = new Runnable() {
		public void run() {
			checkWeather();
		}
	};

	/**
	 * Manual refresh is allowed at most once every 15 minutes, and only when a network is up.
	 * Example: a press 10 minutes after the last accepted one computes 10 >= 15 as false, so no
	 * thread starts and isRefreshDONE goes straight back to true.
	 */
	public static void onRefreshPressed() {
		isRefreshDONE = false;
		// The default of -1 makes the elapsed time roughly the whole epoch in minutes, so the
		// first press ever always passes the 15-minute check.
		long lastRefreshPressed = mPref.getLong("last_refresh_pressed", -1);
		if ((((System.currentTimeMillis() - lastRefreshPressed) / (1000 * 60) >= 15) && checkNetAccessible())) {
			new Thread(mWeatherCheck).start();
			SharedPreferences.Editor editor = mPref.edit();
			// The press time is stored only when a fetch actually starts, so rejected presses do
			// not push the window further out.
			editor.putLong("last_refresh_pressed", System.currentTimeMillis());
			editor.commit();
		} else {
			isRefreshDONE = true;
		}
	}

	@Override
	public Engine onCreateEngine() {

		super.onCreateEngine();
		// Each engine builds its own renderer from the application context captured in
		// initService. The static field is overwritten, so getEngine() returns the most recently
		// created engine.
		mWallpaperEngine = new CSPWallpaperEngine(mContext);
		return mWallpaperEngine;
	}

	public CSPWallpaperEngine getEngine() {

		return mWallpaperEngine;
	}

	public static long getLastUpdatedTime() {

		return mLastUpdatedTime;
	}

	public static String getCurrentWeather() {

		return mCurWeather;
	}

	public void setUpdateInterval(long new_interval) {

		mnInterval = new_interval;
	}

	/**
	 * Re-reads the preference on every call, so an interval changed elsewhere takes effect at the
	 * next check without restarting the service.
	 */
	public long getUpdateInterval() {

		// update interval from preference
		long saved_interval = mPref.getLong("interval", 60);
		if (saved_interval != mnInterval) {
			mnInterval = saved_interval;
		}
		return mnInterval;
	}

	/**
	 * 
	 * @param bTimeCheck
	 *            : TRUE - check time, FALSE - force update
	 */
	public boolean checkUpdate(boolean bTimeCheck) {

		// With bTimeCheck false the method returns true at once. With true, it returns true only
		// when a previous update time exists and at least the interval has passed.
		boolean bNeededToUpdate = true;
		if (bTimeCheck) {
			long lastTime = mPref.getLong("last_updated_time", 0);
			// A stored time of 0 means nothing was ever recorded, and in that case this check
			// reports that no update is needed.
			if (lastTime != 0) {
				long tmpTime = System.currentTimeMillis();
				// Whole minutes since the last update. Math.abs keeps the difference positive if
				// the clock moved backwards. Example: 90 minutes against an interval of 60 gives
				// 90 >= 60, so an update is needed.
				long diffTime = Math.abs((tmpTime - lastTime)) / (1000 * 60);
				Log.d(TAG, "DIFF: " + diffTime + " Interval: " + getUpdateInterval());
				if (diffTime >= getUpdateInterval()) {
					bNeededToUpdate = true;

					Log.d(TAG, "Need to update: Diff/Interval " + diffTime + "/" + mnInterval);

				} else {
					bNeededToUpdate = false;
					Log.d(TAG, "No need to update: Diff is " + diffTime);
				}
			} else {
				bNeededToUpdate = false;
			}
		}
		return bNeededToUpdate;
	}

	/**
	 * Maps an integer weather-icon code from the feed to one of the drawing categories, and also
	 * sets the service's cloud and snow density flags. For example, 12 maps to D5_RAIN_SHOWERS, 24
	 * to D2_CLOUDY, and any unlisted code, such as 9, falls to the default D2_CLOUDY. It
	 * dereferences mMainService, so the service must exist.
	 */
	public static WeatherConditions convertWeatherIconToImageSet(int nWeather) {
		WeatherConditions retWeather = WeatherConditions.D1_CLEAR;

		switch (nWeather) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 30:
		case 33:
		case 34:
			retWeather = WeatherConditions.D1_CLEAR;
			break;
		case 6:
		case 7:
		case 32:
		case 35:
		case 36:
		case 37:
			retWeather = WeatherConditions.D2_CLOUDY;
			break;
		case 8:
			retWeather = WeatherConditions.D3_DREARY;
			break;
		case 11:
			retWeather = WeatherConditions.D4_FOG;
			break;
		case 12:
		case 13:
		case 14:
		case 18:
		case 26:
		case 39:
		case 40:
			retWeather = WeatherConditions.D5_RAIN_SHOWERS;
			break;
		case 15:
		case 16:
		case 17:
		case 41:
		case 42:
			retWeather = WeatherConditions.D6_THUNDERSTORMS;
			break;
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 43:
		case 44:
			retWeather = WeatherConditions.D7_FLURRIES_SNOW;
			break;
		case 24:
		case 31:
			retWeather = WeatherConditions.D2_CLOUDY;
			break;
		case 25:
		case 29:
			retWeather = WeatherConditions.D9_SLEET;
			break;
		default:
			retWeather = WeatherConditions.D2_CLOUDY;
		}

		// now initialize cloud over status
		if (nWeather == 3 || nWeather == 4 || nWeather == 5 || nWeather == 32) {
			// Only codes 3, 4, 5 and 32 mark many clouds, and only 19, 20, 21 and 43 mark many
			// snows. Any other code clears both flags; code 22, for instance, maps to snow but
			// leaves mbManySnows false.
			mMainService.mbManyClouds = true;
			mMainService.mbManySnows = false;
		} else if (nWeather == 19 || nWeather == 20 || nWeather == 21 || nWeather == 43) {
			mMainService.mbManySnows = true;
			mMainService.mbManyClouds = false;

		} else {
			mMainService.mbManySnows = false;
			mMainService.mbManyClouds = false;
		}

		return retWeather;
	}

	public void setImageSetChange(boolean bChange) {

		mbImageSetChange = bChange;
	}

	public void setStartLive(boolean mbStartLive) {

		this.mbStartLive = mbStartLive;
	}

	public boolean isStartLive() {

		return mbStartLive;
	}

	public static boolean getSurfaceCreated() {

		return mMainService.mbSurfaceCreated;
	}


	public static void setSurfaceCreated(boolean bCreated) {

		if (mMainService != null) {

			mMainService.mbSurfaceCreated = bCreated;
		} else {
			Log.e(TAG, "mMainService null");
		}
	}

	/**
	 * Returns true for night. The user overrides win first. Otherwise it compares the time as
	 * hour*100+minute with a margin of 15 around sunrise and sunset. With the defaults 600 and
	 * 1800, 06:10 gives 610 inside 585..1815, which is day; 18:10 gives 1810, still day; 18:20
	 * gives 1820, which is night.
	 */
	private static boolean checkIsDayOrNight() {

		// Read Cur. Time
		Date myDate = new Date();
		// Date.getHours and getMinutes use the device's local time zone, so sunrise and sunset
		// must also be local times.
		int nCurTime = myDate.getHours() * 100 + myDate.getMinutes();

		boolean isNight = true;
		if (isUserSelectNight)
			isNight = true;
		else if (isUserSelectDay)
			isNight = false;
		else if (nCurTime >= mnSunriseTime - 15 && nCurTime <= mnSunsetTime + 15) {
			// The day test is inclusive at both ends of the widened window.
			isNight = false;
		} else if (nCurTime <= mnSunsetTime + 15 && nCurTime >= mnSunriseTime - 15)
		{
			WalllpaperSetting.isRefreshNeeded();
			isNight = mbIsNight;
		}
		return isNight;
	}

	/**
	 * Downloads and scans the weather feed for the stored coordinates. It returns a filled Weather
	 * only when a sunrise/sunset line is reached, and null when the coordinates are missing, the
	 * status is not 200, the first line is not an XML declaration, no sun line appears, or any
	 * exception occurs.
	 */
	public static Weather getWeatherText()

	{
		boolean bIsWeatherIconChecked = false;
		String strSunriseTime = "";
		String strSunsetTime = "";
		/* -- get lat/lng from preference-- */

		double nlat = mPref.getFloat("current_latitude", -1);
		// A stored value of -1 stands for no known position, and a fetch is made only when neither
		// coordinate equals -1.
		double nlng = mPref.getFloat("current_longitude", -1);
		/* --------------------------------- */
		try {
			if (nlat != -1 && nlng != -1) {
				URI urlAccuWeather = new URI(
						"http://samsungmobile.accu-weather.com/widget/samsungmobile/weather-data.asp?latitude="
								+ nlat + "&longitude=" + nlng);
				HttpClient client = new DefaultHttpClient();
				HttpGet url = new HttpGet(urlAccuWeather);
				HttpResponse response = client.execute(url);
				// Only HTTP 200 is parsed. The body is read completely into memory before any
				// parsing starts.
				if (response.getStatusLine().getStatusCode() == 200) {
					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					response.getEntity().writeTo(outstream);
					client.getConnectionManager().shutdown();
					// Weather info
					String all = outstream.toString();
					outstream.close();
					// Parsing works on single lines with plain substring checks, not an XML
					// parser, so each tag and its value must sit together on one line of the
					// response.
					String[] retStrs = all.split("\n");
					// If the first line lacks the XML declaration, the response is treated as
					// invalid and the method returns null, which checkWeather counts as a failure.
					if (!retStrs[0].contains("<?xml version=")) {
						Log.d(TAG, "XML CRASHED");
						return null;
					} else {

						Weather weather = new Weather();
						weather.lat = nlat;
						weather.lng = nlng;
						String strWeather;
						String[] rawArray;
						for (String strLine : retStrs) {
							{
								// Each field is taken by trimming the line and removing the first
								// opening and closing tag. A line holding two tags, or any
								// attributes on the tag, would leave extra text in the value.
								if (strLine.contains("<city>")) {
									strWeather = strLine.trim();
									strWeather = strWeather.replaceFirst("<city>", "");
									strWeather = strWeather.replaceFirst("</city>", "");
									weather.city = strWeather;
								}
								if (strLine.contains("<state>")) {
									strWeather = strLine.trim();
									strWeather = strWeather.replaceFirst("<state>", "");
									strWeather = strWeather.replaceFirst("</state>", "");
									weather.state = strWeather;
								}
								if (strLine.contains("<temperature>")) {
									strWeather = strLine.trim();
									strWeather = strWeather.replaceFirst("<temperature>", "");
									strWeather = strWeather.replaceFirst("</temperature>", "");
									weather.temperature = strWeather;
								}
								if (strLine.contains("<humidity>")) {
									strWeather = strLine.trim();
									strWeather = strWeather.replaceFirst("<humidity>", "");
									strWeather = strWeather.replaceFirst("</humidity>", "");
									weather.humidity = strWeather;
								}
								if (strLine.contains("<weathertext>")) {
									strWeather = strLine.trim();
									strWeather = strWeather.replaceFirst("<weathertext>", "");
									strWeather = strWeather.replaceFirst("</weathertext>", "");
									weather.weathertext = strWeather;
								}

								// Only the first weathericon line is used because
								// bIsWeatherIconChecked blocks the rest. Integer.parseInt throws
								// on a non-numeric value, and the outer catch then returns null.
								if (strLine.contains("<weathericon>")
										&& !bIsWeatherIconChecked) {
									strWeather = strLine.trim();
									strWeather = strWeather.replaceFirst("<weathericon>", "");
									strWeather = strWeather.replaceFirst("</weathericon>", "");

									int nWeatherIcon = Integer.parseInt(strWeather);

									mnCurWeather = convertWeatherIconToImageSet(nWeatherIcon)
											.ordinal();
									
									// An index outside 1..10 falls back to the condition saved in
									// preferences, so an out-of-range value is never stored.
									if(mnCurWeather>=1 && mnCurWeather <=10)
									{
										Log.d(TAG,"Cur Weather: "+WeatherConditions.values()[mnCurWeather]);
									}
									else
									{
										Log.e(TAG,"Weather num out of bounds");
										mnCurWeather  = mPref.getInt("last_weather_conditon_num",
												WeatherConditions.D1_CLEAR.ordinal());
									}
									weather.weatherCnd = String.valueOf(mnCurWeather);
									bIsWeatherIconChecked = true;
								}
								// Sun times are read from the first and third quoted values on the
								// line after splitting on double quotes. A value containing "No"
								// falls back to 6:00 AM for sunrise and 6:00 PM for sunset.
								if (strLine.contains("sun rise")) {
									rawArray = strLine.split("\"");

									String strTime = rawArray[1];
									if (strTime.contains("No"))
										strSunriseTime = "6:00 AM";
									else
										strSunriseTime = strTime;

									strTime = rawArray[3];
									if (strTime.contains("No"))
										strSunsetTime = "6:00 PM";
									else
										strSunsetTime = strTime;

									// Converts "h:mm AM/PM" into hour*100+minute on a 24-hour
									// clock. For example "7:45 PM" becomes "7:45", then 45 + 7*100
									// = 745, and below 1200 it gains 1200 to give 1945. "12:30 AM"
									// gives 1230, which is above 1159, so it becomes 30.
									if (strSunriseTime.contains("AM")) {
										String[] strTmp = strSunriseTime.replace(" AM", "").split(":");
										try {
											mnSunriseTime = Integer.valueOf(strTmp[1]) + Integer.valueOf(strTmp[0]) * 100;
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (mnSunriseTime > 1159)
											mnSunriseTime = mnSunriseTime - 1200;
									} else // PM
									{
										String[] strTmp = strSunriseTime.replace(" PM", "").split(":");
										try {
											mnSunriseTime = Integer.valueOf(strTmp[1]) + Integer.valueOf(strTmp[0]) * 100;
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (mnSunriseTime < 1200)
											mnSunriseTime = mnSunriseTime + 1200;
									}
									// Sunset uses the same conversion. A parse error leaves the
									// previous sunset value in place because the exception is only
									// printed.
									if (strSunsetTime.contains("AM")) {
										String[] strTmp = strSunsetTime.replace(" AM", "").split(":");
										try {
											mnSunsetTime = Integer.valueOf(strTmp[1]) + Integer.valueOf(strTmp[0]) * 100;
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (mnSunsetTime > 1159)
											mnSunsetTime = mnSunsetTime - 1200;
									} else // PM
									{
										String[] strTmp = strSunsetTime.replace(" PM", "").split(":");
										try {
											mnSunsetTime = Integer.valueOf(strTmp[1]) + Integer.valueOf(strTmp[0]) * 100;
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (mnSunsetTime < 1200)
											mnSunsetTime = mnSunsetTime + 1200;
									}

									// Night is recomputed with the new times, and the method
									// returns right away, so any lines after the sun line are
									// never examined.
									mbIsNight = checkIsDayOrNight();
									return weather;
								}

							}
						}
						return null;
					}
				} else {
					// The body of a non-200 response is closed and the connection manager is shut
					// down, so the connection is not left open when the fetch is abandoned.
					response.getEntity().getContent().close();
					client.getConnectionManager().shutdown();
					return null;
				}
			}
		} catch (Exception e) {
			// Network, URI and number-format errors all end here and are reported to the caller as
			// null.
			e.printStackTrace();
			Log.d(TAG, "ERROR: failed to get connection to weather data");
			return null;
		}

		return null;
	}

	/*
	 * return if a network connection is up or down
	 */
	private static boolean checkNetAccessible() {
		// Only the Wi-Fi and mobile network types are queried. A network that is still connecting
		// counts as not accessible, and any other network type also yields false.
		boolean bAccessible = true;
		ConnectivityManager connectivity_mgr = (ConnectivityManager) mContext
				.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile_info = connectivity_mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi_info = connectivity_mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi_info != null && wifi_info.isAvailable() && wifi_info.isConnected()) {
			Log.d(TAG, "WiFi Network is available...");
		} else if (mobile_info != null && mobile_info.isAvailable() && mobile_info.isConnected()) {
			Log.d(TAG, "Mobile Network is available...");
		} else if (wifi_info != null && wifi_info.isConnectedOrConnecting()) {
			Log.d(TAG, "WiFi Network is connecting....");
			bAccessible = false;
		} else if (mobile_info != null && mobile_info.isConnectedOrConnecting()) {
			Log.d(TAG, "Mobile Network is connecting....");
			bAccessible = false;
		} else {
			bAccessible = false;
		}
		return bAccessible;
	}

	/**
	 * This nested Log hides android.util.Log everywhere inside WallpaperService, and all four
	 * methods are empty, so every Log call in this class does nothing.
	 */
	static class Log {
		public static void v(String Tag, String text) {
		}

		public static void d(String Tag, String text) {
		}

		public static void e(String Tag, String text) {
		}

		public static void i(String Tag, String text) {
		}
	}

	/**
	 * Engine instance that owns one renderer and, while in preview, a PreviewThread that cycles
	 * through demo conditions. It turns touches into renderer calls and tracks whether it is
	 * running as a preview or as the live wallpaper.
	 */
	public class CSPWallpaperEngine extends GLEngine {

		PreviewThread mPreviewThread;
		CSPRenderer mRenderer;
		private GestureDetector gestureDetector;
		Context mContext;

		public CSPWallpaperEngine(Context context) {

			super();
			mRenderer = new CSPRenderer(context);

			// The renderer has to be attached before the render mode is set. In continuous mode
			// onDrawFrame is called back to back, and the renderer itself sleeps to pace the
			// frames.
			setRenderer(mRenderer);
			setRenderMode(RENDERMODE_CONTINUOUSLY);

			mContext = context;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {

			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			// A single tap goes to the renderer's hit test for the refresh icon, and a double tap
			// cycles the displayed weather. The fling and scroll overrides only defer to the
			// default behaviour.
			gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					mRenderer.onTouchEvent(e);
					return super.onSingleTapUp(e);

				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					Log.e("onDoubleTap", e.toString());
					mRenderer.onDoubleTouchEvent();

					// Returning true marks the double tap as consumed.
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						float velocityY) {
					return super.onFling(e1, e2, velocityX, velocityY);
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
						float distanceY) {
					return super.onScroll(e1, e2, distanceX, distanceY);
				}

			});

		}

		/**
		 * Textures and arrays are released before the base engine tears down the GL surface.
		 * Nulling the renderer then makes onTouchEvent ignore any late touches.
		 */
		@Override
		public void onDestroy() {

			if (mRenderer != null) {
				mRenderer.release();
			}
			mRenderer = null;

			super.onDestroy();
		}

		/**
		 * Suspends the preview thread so it stops changing the condition while the engine is
		 * hidden. onResume wakes it again if the engine is still a preview.
		 */
		@Override
		public void onPause() {

			if (mPreviewThread != null) {
				mPreviewThread.pauseAndResume(true);
				Log.d(TAG, "Engine pause & Thread suspended");
			} else {
				Log.d(TAG, "Engine pause");
			}

			super.onPause();
		}

		/**
		 * In preview, the scene starts from clear weather and a PreviewThread steps through demo
		 * conditions. As the live wallpaper, the preview thread is stopped, the saved condition is
		 * restored, and the current display rotation is recorded.
		 */
		@Override
		public void onResume() {

			super.onResume();
			// check if it is preview
			if (isPreview()) {
				Log.d(TAG, "onResume: PREVIEW !!!");
				// An offset of 1.25 fixes the parallax shift at (1.5 - 1.25) * 5 = 1.25 units, so
				// the preview does not follow home-screen scrolling.
				mRenderer.mOffset = 1.25f;
				mRenderer.setIsPreview(true);

				mbIsNight = checkIsDayOrNight();

				// The demo sequence in PreviewThread always begins from clear weather.
				mnCurWeather = WeatherConditions.D1_CLEAR.ordinal();

				WallpaperService.this.setImageSetChange(true);
				WallpaperService.this.setStartLive(false);

				// A Thread can only be started once. The started flag prevents a second start(),
				// and the empty catch absorbs the exception if start() is called on a thread that
				// already finished.
				if (mPreviewThread == null) {
					mPreviewThread = new PreviewThread();
				}
				if (mPreviewThread != null) {
					mPreviewThread.pauseAndResume(false);
					// A terminated thread is not replaced here, so once the demo finishes, later
					// resumes of the same engine do not replay it.
					if (!mPreviewThread.terminated) {
						mbIsPreview = true;
						if (!mPreviewThread.started) {
							try {
								mPreviewThread.start();
							} catch (Exception e) {
							}
							Log.d(TAG, "Thread start");
						} else {
							Log.d(TAG, "Thread already started");
						}
					} else {
						Log.d(TAG, "Thread not start");
					}
				} else {
					Log.d(TAG, "Thread null");
				}

			} // if it is not the preview
			else {
				Log.d(TAG, "onResume: LIVE !!!");
				mRenderer.setIsPreview(false);
				mbIsPreview = false;

				// Suspend first, then terminate: both calls notify the waiting thread, and it
				// leaves its loop once terminated is true.
				if (mPreviewThread != null) {
					Log.d(TAG, "Thread kill");
					mPreviewThread.pauseAndResume(true);
					mPreviewThread.terminate();
				}

				WallpaperService.this.setStartLive(true);

				mbIsNight = checkIsDayOrNight();
				// Live mode shows the last persisted condition, which may be a fetched value or
				// one chosen by double tap, instead of whatever the preview left in the field.
				mnCurWeather = mPref.getInt("last_weather_conditon_num",
						WeatherConditions.D1_CLEAR.ordinal());

				WallpaperService.this.setImageSetChange(true);
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				// Stored on the service so onSurfaceCreated can tell whether a new surface comes
				// from a rotation.
				WallpaperService.this.mOrientation = display.getOrientation();

				try {
					// Blocks the thread that called onResume for 100 ms before setting the live
					// flag again.
					Thread.sleep(100);
					WallpaperService.this.setStartLive(true);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * After onDestroy the renderer is null, so later touches are dropped rather than passed to
		 * the detector.
		 */
		@Override
		public void onTouchEvent(MotionEvent e) {
			if (mRenderer != null) {
				gestureDetector.onTouchEvent(e);
			}

		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
				float yOffsetStep, int xPixelOffset, int yPixelOffset) {

			// The launcher's xOffset runs from 0 to 1 across home screens, so mOffset runs from 0
			// to 2.5. The drawing shift (1.5 - mOffset) * 5 is then 7.5 on the first screen, 1.25
			// in the middle and -5 on the last.
			if (isPreview() == false) {
				mRenderer.mOffset = 2.5f * xOffset;

			} else {

				mRenderer.mOffset = 1.25f;
			}

		}

		/**
		 * Demo loop for the preview. Every 3 seconds it steps the condition from clear to rain
		 * showers, thunderstorms and flurries/snow, then resets to clear and terminates. It
		 * advances only while the renderer is not loading, so each set gets shown.
		 */
		class PreviewThread extends Thread {

			boolean terminated = false;
			boolean suspended = false;
			boolean started = false;

			/**
			 * Sets the stop flag and wakes the thread if it is waiting, so it exits without
			 * waiting out the rest of its 3-second pause.
			 */
			public void terminate() {
				terminated = true;
				Log.d(TAG, "previewRun: terminate()");
				synchronized (this) {
					notify();
				}
			}

			/**
			 * true suspends and false resumes. The notify wakes a thread blocked in either wait(),
			 * and it checks the flag again on its next loop pass.
			 */
			public void pauseAndResume(boolean onoff) {
				suspended = onoff;
				synchronized (this) {
					notify();
				}
			}

			@Override
			public void run() {
				started = true;
				// The loop also stops when the engine leaves preview mode, because mbIsPreview is
				// re-read on every pass.
				while (!terminated && mbIsPreview) {
					synchronized (this) {

						// While suspended the thread waits with no timeout until pauseAndResume or
						// terminate notifies it.
						if (suspended) {
							try {
								wait();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							// Reaching snow ends the demo: the condition returns to clear and a
							// reload is requested before terminating. Ordinals step 1 → 5 → 6 → 7
							// → 1, about 12 seconds in total.
							if (mnCurWeather == WeatherConditions.D7_FLURRIES_SNOW
									.ordinal()) {
								mnCurWeather = WeatherConditions.D1_CLEAR.ordinal();
								mMainService.setImageSetChange(true);
								terminate();
							} else if (mbIsPreview
									&& mMainService.getEngine().mRenderer.isImageSetLoading() == false) {
								// The step and the reload request happen only when the renderer is
								// idle, so a slow texture load holds the demo on the current
								// condition.
								if (mnCurWeather == WeatherConditions.D1_CLEAR.ordinal())
									mnCurWeather = WeatherConditions.D5_RAIN_SHOWERS.ordinal();
								else if (mnCurWeather == WeatherConditions.D5_RAIN_SHOWERS.ordinal())
									mnCurWeather = WeatherConditions.D6_THUNDERSTORMS.ordinal();
								else if (mnCurWeather == WeatherConditions.D6_THUNDERSTORMS.ordinal())
									mnCurWeather = WeatherConditions.D7_FLURRIES_SNOW.ordinal();

								Log.d(TAG, "previewRun: change weather to " + mnCurWeather);
								mMainService.setImageSetChange(true);
							}
							// The timed wait doubles as the step delay and as the point where
							// terminate or pause can interrupt the loop early.
							try {
								wait(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				Log.d(TAG, "previewRun: Stop");
				// Cleared so the engine's started check reflects that the thread has ended.
				started = false;
			}

		}

	}

	/**
	 * Runs once a minute on the thread the receiver was registered on. It starts a fetch when the
	 * interval has passed and flips between day and night when the time crosses sunrise or sunset.
	 */
	public class TimeTickReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_TIME_TICK) && isFullversionSupported) {
				// whenever time goes to a new minute
				boolean bLastUpdateResult = mPref.getBoolean("last_updated_result", false);
				// Minutes since the last scheduled fetch. With a saved time of 0 this is huge, so
				// the first tick after a fresh install starts a fetch straight away.
				long nTimeDiff = (System.currentTimeMillis() - mLastUpdatedTime) / (1000*60);
				// The attempt is recorded as successful and timestamped before the fetch thread
				// even starts. checkWeather later writes false to "last_updated_result" if the
				// fetch fails.
				if (nTimeDiff >= getUpdateInterval()) {
					mnLastUpdateFailureCount = 0;
					mbLastUpdateSuccess = true;
					mLastUpdatedTime = System.currentTimeMillis();

					SharedPreferences.Editor editor = mPref.edit();
					editor.putBoolean("last_updated_result", true);
					editor.putLong("last_updated_time", mLastUpdatedTime);
					editor.commit();
					new Thread(mWeatherCheck).start();
				} else {
					// This branch only computes and logs a backoff of 2^(failures-1) minutes and
					// starts no fetch. For example, 3 failures give 4 minutes, and 0 failures give
					// Math.pow(2, -1) = 0.5, which becomes 0 when cast to int.
					if (bLastUpdateResult == false) {
						int nReloadCondition = (int) Math.pow(2,
								(mnLastUpdateFailureCount - 1));
						Log.d(TAG, "2^(mnLastUpdateFailureCount-1) = "
								+ nReloadCondition);

						if (nTimeDiff >= nReloadCondition) {
							Log.d(TAG, "Updating weather info: Last update failed");
						} else {
							Log.d(TAG, "PASS!");
						}
					}
				}

				// function to change day or night
				if (checkIsDayOrNight() != mbIsNight) {
					// A day/night flip is detected by comparing against the stored flag, and a
					// reload is then requested because the texture sets differ between day and
					// night.
					mbIsNight = !mbIsNight;
					mMainService.setImageSetChange(true);
				}
			} // end of ACTION
		} // end of onReceive
	} // end of Class

	/**
	 * Renderer driven on the GL thread. It keeps one set of texture holders, loads only the
	 * textures the current condition needs, and draws the scene back to front. It reads and writes
	 * state on the outer service through mMainService and the static fields.
	 */
	public static class CSPRenderer implements GLSurfaceView.Renderer, GLWallpaperService.Renderer {

		/**
		 * Assigned only in onSurfaceCreated's preview branch, and used by release to delete
		 * textures.
		 */
		GL10 mGl;
		private boolean mbImgLoaded = false;
		/**
		 * Multiplies (1.5 - mOffset) to turn the scroll offset into a horizontal shift in scene
		 * units.
		 */
		private final float mScaleView = 5.0f;
		/**
		 * Horizontal scale factor set in onSurfaceChanged: 1.0 in portrait and 1.95 in landscape.
		 * Most x scales and some x positions are multiplied by it.
		 */
		private float mfLandscape = 0;
		private float mOffset;
		private int mOrientation = 0;

		private int preOrientation;

		/**
		 * Static, so these flags are shared by every renderer instance. deleteImages clears
		 * bImagesetInitialized, which makes the next onSurfaceCreated rebuild the holders.
		 */
		private static boolean bMemoryInitialized = false;
		private static boolean bImagesetInitialized = false;

		/**
		 * Four wave backgrounds selected by mCurrent_BG.
		 */
		private static final int wave_id[] = { R.drawable.bg1, R.drawable.bg2, R.drawable.bg7,
				R.drawable.bg9 };

		/* variables for initialization of the array */
		static boolean b_star_draw[] = null;
		/**
		 * Per-particle state for stars, three snow layers, lightning bolts, cloud glows and
		 * raindrops. The arrays are static and sized in initMem, and each sized count must cover
		 * the loop bounds used in drawObjects, such as 7 stars, 100 of 150 snow2 slots and 40
		 * bolts.
		 */
		static float alpha_star[] = null;
		static int start_star[] = null;
		static int dur_star[] = null;
		static float x_snow1[] = null, y_snow1[] = null, scale_snow1[] = null;
		static float x_snow2[] = null, y_snow2[] = null, scale_snow2[] = null;
		static float x_snow3[] = null, y_snow3[] = null, scale_snow3[] = null;
		static int thunder_start[] = null;
		static int thunder_duration[] = null;
		static int thunder_num[] = null;
		static float thunder_scale[] = null, thunder_x[] = null, thunder_y[] = null;
		static int cloud_light_start[] = null, cloud_light_num[] = null;
		static int cloud_light_pos[] = null, cloud_light_duration[] = null;
		static int raindrop1_start[] = null;
		static float raindrop1_x[] = null;
		static float raindrop1_y[] = null;
		static float raindrop1_scale[] = null;

		static int raindrop2_start[] = null;
		static float raindrop2_x[] = null;
		static float raindrop2_y[] = null;
		static float raindrop2_scale[] = null;
		/* -------------------------------------------------- */

		private boolean bSnowOn = false, bThunderOn = false, bRainOn = false;

		/**
		 * Counts frames since the meteor was last placed, up to 200. A new random meteor is placed
		 * only once it has reached 200.
		 */
		private static int nMeteorInitCnt = 0;
		/**
		 * Thirteen animation frames per raindrop type. The raindrop window of 39 frames divided by
		 * 3 gives frame indices 0..12, which matches this length.
		 */
		private static final int raindrop_id_1[] = { R.drawable.waterdrop_a_01,
				R.drawable.waterdrop_a_02, R.drawable.waterdrop_a_03, R.drawable.waterdrop_a_04,
				R.drawable.waterdrop_a_05, R.drawable.waterdrop_a_06, R.drawable.waterdrop_a_07,
				R.drawable.waterdrop_a_08, R.drawable.waterdrop_a_09, R.drawable.waterdrop_a_10,
				R.drawable.waterdrop_a_11, R.drawable.waterdrop_a_12, R.drawable.waterdrop_a_13 };

		private static final int raindrop_id_2[] = { R.drawable.waterdrop_b_01,
				R.drawable.waterdrop_b_02, R.drawable.waterdrop_b_03, R.drawable.waterdrop_b_04,
				R.drawable.waterdrop_b_05, R.drawable.waterdrop_b_06, R.drawable.waterdrop_b_07,
				R.drawable.waterdrop_b_08, R.drawable.waterdrop_b_09, R.drawable.waterdrop_b_10,
				R.drawable.waterdrop_b_11, R.drawable.waterdrop_b_12, R.drawable.waterdrop_b_13 };
		public static boolean bGLES11 = true;
		/**
		 * bClearOn, with bSnowOn, bThunderOn and bRainOn declared above, is a one-shot flag.
		 * loadImages and onSurfaceChanged set them, and drawObjects uses them to reseed the
		 * particle layout once before clearing them.
		 */
		private boolean bClearOn = false;
		/**
		 * Frame counter for the sun flare, which runs from 0 to 200 once per bClearOn.
		 */
		private float sunlight_cnt = 0f;

		// Group of rectangles
		private RectNormal sky;
		/**
		 * The holders are created once in generateImages. loadImages uploads or deletes their GL
		 * textures, and the objects themselves are kept between loads.
		 */
		private RectNormal cloud1;
		private RectNormal cloud2;
		private RectNormal watercover;
		private RectNormal cloudcover;
		private RectNormal cloud_light_a_01;
		private RectNormal cloud_light_a_02;
		private RectNormal cloud_light_a_03;
		private RectNormal cloud_light_b_01;
		private RectNormal cloud_light_b_02;
		private RectNormal cloud_light_b_03;

		private RectBig[] wave;
		private RectBig sun1;
		private RectBig sun2;
		private RectBig sun3;
		private RectBig sun4;
		private RectBig star;
		private RectBig meteor;
		private RectBig moon;
		private RectBig rain1;
		private RectBig rain2;
		private RectBig rain3;
		private RectBig fog;
		private RectNormal[] raindrop1;
		private RectNormal[] raindrop2;
		private RectBig waterdrop;
		private RectBig frost;
		private RectBig snow1;
		private RectBig snow2;
		private RectBig snow3;
		private RectBig snow4;
		private RectBig nightcover;
		private RectBig sky_flash;
		private RectBig lightning1;
		private RectBig lightning2;
		private RectBig lightning3;

		private RectSmall refreshIcon;
		private RectSmall sky_stars;

		// variables for animation rendering
		float x_a_cloud_A_1 = 0, x_a_cloud_A_2 = 0, x_a_cloud_A_3 = 0;
		/**
		 * Cloud x positions are recomputed from mFrameCnt every frame. The y fields are never used
		 * for drawing.
		 */
		float x_a_cloud_B_1 = 0, x_a_cloud_B_2 = 0, x_a_cloud_B_3 = 0, x_a_cloud_B_4 = 0, x_a_cloud_B_5 = 0, x_a_cloud_B_6 = 0, x_a_cloud_B_7 = 0;
		float y_a_cloud_A_1 = 0, y_a_cloud_A_2 = 0, y_a_cloud_A_3 = 0;
		float y_a_cloud_B_1 = 0, y_a_cloud_B_2 = 0, y_a_cloud_B_3 = 0, y_a_cloud_B_4 = 0, y_a_cloud_B_5 = 0, y_a_cloud_B_6 = 0, y_a_cloud_B_7 = 0;

		// meteor
		float x_a_meteor = 0, y_a_meteor = 0, scale_a_meteor = 0, alpha_a_meteor = 0;
		/**
		 * Fixed positions and sizes for the seven twinkling stars. All three arrays must keep the
		 * same length of 7, which the star loops rely on.
		 */
		float x_star[] = { 1.0f, -1.7f, 1.2f, -1.5f, -4.5f, -6.1f, -7.5f };
		float y_star[] = { 5.4f, 4.5f, 3.2f, 3.0f, 4.7f, 5.2f, 4.8f };
		float size_star[] = { 0.1f, 0.1f, 0.08f, 0.1f, 0.08f, 0.08f, 0.1f };
		/**
		 * Active flake counts per snow layer. Each must stay no larger than the array it indexes,
		 * which is 10, 150 and 400 in initMem.
		 */
		int n_snow1 = 10;
		int n_snow2 = 100;
		int n_snow3 = 300;
		private Context mContext;
		/**
		 * Frame counter that cycles 0..1601. When it reaches 1601, the next frame resets it to 0,
		 * a period of 1602 frames that the cloud drift formulas are built around.
		 */
		private int mFrameCnt;
		/**
		 * Double-tap cycle position. It only ever holds odd values from 1 to 15, each mapped to
		 * one condition.
		 */
		private int mCntMode = 1;
		private int mCntDayNight = 0;
		
		float fAlpha = 0.0f;

		/**
		 * Only creates texture holders and particle arrays here. No GL context is available yet,
		 * so textures are uploaded later in loadImages on the GL thread.
		 */
		public CSPRenderer(Context context) {
			super();

			mContext = context;
			mbImgLoaded = false;
			mFrameCnt = 0;
			Log.d(TAG, "Initialize Wallpaper: Init Images");
			generateImages(mContext);
			initMem();
			Log.d(TAG, "Initialize Wallpaper: Init Memory");

		}

		/**
		 * Allocates fresh, zero-filled particle arrays. It runs from the constructor and again
		 * from onSurfaceCreated whenever isMemInitialized reports false, so particle layouts
		 * restart from zero.
		 */
		private void initMem() {
			b_star_draw = new boolean[7];
			alpha_star = new float[7];
			start_star = new int[7];
			dur_star = new int[7];
			x_snow1 = new float[10];
			y_snow1 = new float[10];
			scale_snow1 = new float[10];
			x_snow2 = new float[150];
			y_snow2 = new float[150];
			scale_snow2 = new float[150];
			x_snow3 = new float[400];
			y_snow3 = new float[400];
			scale_snow3 = new float[400];

			thunder_start = new int[40];
			thunder_duration = new int[40];
			thunder_num = new int[40];
			thunder_scale = new float[40];
			thunder_x = new float[40];
			thunder_y = new float[40];

			cloud_light_start = new int[20];
			cloud_light_num = new int[20];
			cloud_light_pos = new int[20];
			cloud_light_duration = new int[20];

			raindrop1_start = new int[8];
			raindrop1_x = new float[8];
			raindrop1_y = new float[8];
			raindrop1_scale = new float[8];
			raindrop2_start = new int[8];
			raindrop2_x = new float[8];
			raindrop2_y = new float[8];
			raindrop2_scale = new float[8];

		}

		/**
		 * Drops all particle arrays. It runs from release only when isMemInitialized is true.
		 */
		private void deleteMem()
		{
			b_star_draw = null;
			alpha_star = null;
			start_star = null;
			dur_star = null;
			x_snow1 = null;
			y_snow1 = null;
			scale_snow1 = null;
			x_snow2 = null;
			y_snow2 = null;
			scale_snow2 = null;
			x_snow3 = null;
			y_snow3 = null;
			scale_snow3 = null;

			thunder_start = null;
			thunder_duration = null;
			thunder_num = null;
			thunder_scale = null;
			thunder_x = null;
			thunder_y = null;

			cloud_light_start = null;
			cloud_light_num = null;
			cloud_light_pos = null;
			cloud_light_duration = null;

			raindrop1_start = null;
			raindrop1_x = null;
			raindrop1_y = null;
			raindrop1_scale = null;
			raindrop2_start = null;
			raindrop2_x = null;
			raindrop2_y = null;
			raindrop2_scale = null;

		}
		
		/**
		 * Frees every GL texture and then drops the holder objects. It must run on a thread with
		 * the GL context current. Afterwards the holders are null, so loadImages cannot run until
		 * generateImages has recreated them.
		 */
		private void deleteImages(GL10 gl)
		{
			if(sky!=null) 
			{
				sky.deleteGLTexture(gl,mContext);
				sky = null;
			}
			if(sky_stars!=null) 
			{
				sky_stars.deleteGLTexture(gl,mContext);
				sky_stars = null;
			}
			if(watercover!=null) 
			{
				watercover.deleteGLTexture(gl,mContext);
				watercover = null;
			}
			if(refreshIcon!=null) 
			{
				refreshIcon.deleteGLTexture(gl,mContext);
				refreshIcon = null;
			}

			if(waterdrop!=null) 
			{
				waterdrop.deleteGLTexture(gl,mContext);
				waterdrop = null;
			}
			if(rain1!=null) 
			{
				rain1.deleteGLTexture(gl,mContext);
				rain1 = null;
			}
			if(rain2!=null) 
			{
				rain2.deleteGLTexture(gl,mContext);
				rain2 = null;
			}
			if(rain3!=null) 
			{
				rain3.deleteGLTexture(gl,mContext);
				rain3 = null;
			}
			// The loop bounds 4 and 13 must match the array sizes set in generateImages.
			for(int i=0; i<4; i++)
			{
				if(wave[i]!= null)
				{
					wave[i].deleteGLTexture(gl,mContext);
					wave[i] = null;
				}
			}
			for(int i=0; i<13; i++)
			{
				if(raindrop1[i] != null)
				{
					raindrop1[i].deleteGLTexture(gl,mContext);
					raindrop1[i] = null;
				}
				if(raindrop2[i] != null)
				{
					raindrop2[i].deleteGLTexture(gl,mContext);
					raindrop2[i] = null;
				}
			}
			raindrop1 = null;
			raindrop2 = null;

			if(fog!= null)
			{
				fog.deleteGLTexture(gl,mContext);
				fog = null;
			}
			if(cloud1!= null)
			{

				cloud1.deleteGLTexture(gl,mContext);
				cloud1 = null;
			}
			
			if(cloud2!=null) 
			{
				cloud2.deleteGLTexture(gl,mContext);
				cloud2 = null;
			}
			if(cloudcover!=null) 
			{
				cloudcover.deleteGLTexture(gl,mContext);
				cloudcover = null;
			}


			if(sun1!=null) 
			{
				sun1.deleteGLTexture(gl,mContext);
				sun1 = null;
			}
			if(sun2!=null) 
			{
				sun2.deleteGLTexture(gl,mContext);
				sun2 = null;
			}
			if(sun3!=null) 
			{
				sun3.deleteGLTexture(gl,mContext);
				sun3 = null;
			}
			if(sun4!=null) 
			{
				sun4.deleteGLTexture(gl,mContext);
				sun4 = null;
			}
			if(star!=null) 
			{
				star.deleteGLTexture(gl,mContext);
				star = null;
			}
			if(meteor!=null) 
			{
				meteor.deleteGLTexture(gl,mContext);
				meteor = null;
			}
			if(moon!=null) 
			{
				moon.deleteGLTexture(gl,mContext);
				moon = null;
			}

		
			if(snow1!=null) 
			{
				snow1.deleteGLTexture(gl,mContext);
				snow1 = null;
			}
			
			if(snow2!=null) 
			{
				snow2.deleteGLTexture(gl,mContext);
				snow2 = null;
			}
			
			if(snow3!=null) 
			{
				snow3.deleteGLTexture(gl,mContext);
				snow3 = null;
			}
			if(snow4!=null) 
			{
				snow4.deleteGLTexture(gl,mContext);
				snow4 = null;
			}

			if(frost!=null) 
			{
				frost.deleteGLTexture(gl,mContext);
				frost = null;
			}

			if(nightcover!=null) 
			{
				nightcover.deleteGLTexture(gl,mContext);
				nightcover = null;
			}

			if(sky_flash!=null) 
			{
				sky_flash.deleteGLTexture(gl,mContext);
				sky_flash = null;
			}

			if(lightning1!=null) 
			{
				lightning1.deleteGLTexture(gl,mContext);
				lightning1 = null;
			}
			
			if(lightning2!=null) 
			{
				lightning2.deleteGLTexture(gl,mContext);
				lightning2 = null;
			}

			if(lightning3!=null) 
			{
				lightning3.deleteGLTexture(gl,mContext);
				lightning3 = null;
			}
			
			System.gc();
			bImagesetInitialized = false;
		}
		
		
		/**
		 * Creates every texture holder by name without uploading anything. It then marks the image
		 * set as initialized so onSurfaceCreated does not rebuild the holders again.
		 */
		private void generateImages(Context mContext)
		{
			// load images

			sky = new RectNormal(mContext, "sky");
			sky_stars = new RectSmall(mContext, "sky_stars");

			cloud1 = new RectNormal(mContext, "cloud1");
			cloud2 = new RectNormal(mContext, "cloud2");

			wave = new RectBig[4];
			for(int i=0; i<4; i++) wave[i] = new RectBig(mContext, "wave_"+i);
			
			refreshIcon = new RectSmall(mContext, "refreshicon");
			watercover = new RectNormal(mContext, "wavecover");

			// Day only
			sun1 = new RectBig(mContext, "sun1");
			sun2 = new RectBig(mContext, "sun2");
			sun3 = new RectBig(mContext, "sun3");
			sun4 = new RectBig(mContext, "sun4");
			star = new RectBig(mContext, "star");
			meteor = new RectBig(mContext, "meteor");
			moon = new RectBig(mContext, "moon");

			rain1 = new RectBig(mContext, "rain1");
			rain2 = new RectBig(mContext, "rain2");
			rain3 = new RectBig(mContext, "rain3");
			fog = new RectBig(mContext, "fog");

			raindrop1 = new RectNormal[13];
			raindrop2 = new RectNormal[13];

			for (int i = 0; i < 13; i++) {
				raindrop1[i] = new RectNormal(mContext, "raindrop1_" + i);
				raindrop2[i] = new RectNormal(mContext, "raindrop2_" + i);
			}

			waterdrop = new RectBig(mContext, "waterdrop");
			cloudcover = new RectNormal(mContext, "cloudcover");
			frost = new RectBig(mContext, "frost");

			snow1 = new RectBig(mContext, "snow1");
			snow2 = new RectBig(mContext, "snow2");
			snow3 = new RectBig(mContext, "snow3");
			snow4 = new RectBig(mContext, "snow4");

			nightcover = new RectBig(mContext, "nightcover");
			sky_flash = new RectBig(mContext, "skyflash");
			lightning1 = new RectBig(mContext, "lightning1");
			lightning2 = new RectBig(mContext, "lightning2");
			lightning3 = new RectBig(mContext, "lightning3");
			cloud_light_a_01 = new RectNormal(mContext, "cloud_light_a01");
			cloud_light_a_02 = new RectNormal(mContext, "cloud_light_a02");
			cloud_light_a_03 = new RectNormal(mContext, "cloud_light_a03");
			cloud_light_b_01 = new RectNormal(mContext, "cloud_light_b01");
			cloud_light_b_02 = new RectNormal(mContext, "cloud_light_b02");
			cloud_light_b_03 = new RectNormal(mContext, "cloud_light_b04");

			bImagesetInitialized = true;			
		}


		// An array of rectangles to hold different types of weather

		private void loadImages(GL10 gl, Context mContext, int nWeather, boolean bNight) {

			// Makes the GPU hold only what one condition needs. Each branch uploads its own
			// textures and deletes the rest, then the condition and day/night state are recorded
			// so onDrawFrame can start drawing. Each branch also sets a one-shot flag so
			// drawObjects reseeds that condition's particles. A condition that matches no branch,
			// such as D0_NOTHING, loads only the shared wave and icon textures.
			long start = System.currentTimeMillis();
			Log.d(TAG, "loading: " + WeatherConditions.values()[nWeather]);

			// remove previous imageset
			setImageSetLoading(true);
			// Clear by day loads the sun layers. Clear by night loads the starry sky, moon, star
			// and meteor instead, together with a water cover.
			if (nWeather == WeatherConditions.D1_CLEAR.ordinal()) {
				if (!bNight) {
					sky.loadGLTexture(gl, mContext, R.drawable.a_sky, false);
					cloud1.loadGLTexture(gl, mContext, R.drawable.cloud_a_01, false);
					cloud2.loadGLTexture(gl, mContext, R.drawable.cloud_b_01, false);
					sun1.loadGLTexture(gl, mContext, R.drawable.a_sun_01, false);
					sun2.loadGLTexture(gl, mContext, R.drawable.a_sun_02, false);
					sun3.loadGLTexture(gl, mContext, R.drawable.a_sun_03, false);
					sun4.loadGLTexture(gl, mContext, R.drawable.a_sun_04, false);

					nightcover.deleteGLTexture(gl, mContext);
					watercover.deleteGLTexture(gl, mContext);
					star.deleteGLTexture(gl, mContext);
					meteor.deleteGLTexture(gl, mContext);
					moon.deleteGLTexture(gl, mContext);

					rain1.deleteGLTexture(gl, mContext);
					rain2.deleteGLTexture(gl, mContext);
					rain3.deleteGLTexture(gl, mContext);

					for (int i = 0; i < 13; i++) {
						raindrop1[i].deleteGLTexture(gl,mContext);
						raindrop2[i].deleteGLTexture(gl,mContext);
					}

					waterdrop.deleteGLTexture(gl, mContext);
					cloudcover.deleteGLTexture(gl, mContext);
					frost.deleteGLTexture(gl, mContext);

					snow1.deleteGLTexture(gl, mContext);
					snow2.deleteGLTexture(gl, mContext);
					snow3.deleteGLTexture(gl, mContext);
					snow4.deleteGLTexture(gl, mContext);

					sky_flash.deleteGLTexture(gl, mContext);
					lightning1.deleteGLTexture(gl, mContext);
					lightning2.deleteGLTexture(gl, mContext);
					lightning3.deleteGLTexture(gl, mContext);

					cloud_light_a_01.deleteGLTexture(gl, mContext);
					cloud_light_a_02.deleteGLTexture(gl, mContext);
					cloud_light_a_03.deleteGLTexture(gl, mContext);
					cloud_light_b_01.deleteGLTexture(gl, mContext);
					cloud_light_b_02.deleteGLTexture(gl, mContext);
					cloud_light_b_03.deleteGLTexture(gl, mContext);

					sky_stars.deleteGLTexture(gl, mContext);
					fog.deleteGLTexture(gl, mContext);
				} else {
					sky.loadGLTexture(gl, mContext, R.drawable.d_sky, false);

					sky_stars.loadGLTexture(gl, mContext, R.drawable.d_sky_stars, false);
					cloud1.loadGLTexture(gl, mContext, R.drawable.cloud_a_01, false);
					cloud2.loadGLTexture(gl, mContext, R.drawable.cloud_b_01, false);
					watercover.loadGLTexture(gl, mContext, R.drawable.a_watercover_03, false);
					star.loadGLTexture(gl, mContext, R.drawable.e1, false);
					meteor.loadGLTexture(gl, mContext, R.drawable.d_meteor, false);
					moon.loadGLTexture(gl, mContext, R.drawable.moon, false);

					nightcover.deleteGLTexture(gl, mContext);
					sun1.deleteGLTexture(gl, mContext);
					sun2.deleteGLTexture(gl, mContext);
					sun3.deleteGLTexture(gl, mContext);
					sun4.deleteGLTexture(gl, mContext);

					rain1.deleteGLTexture(gl, mContext);
					rain2.deleteGLTexture(gl, mContext);
					rain3.deleteGLTexture(gl, mContext);

					for (int i = 0; i < 13; i++) {
						raindrop1[i].deleteGLTexture(gl,mContext);
						raindrop2[i].deleteGLTexture(gl,mContext);
					}
					waterdrop.deleteGLTexture(gl, mContext);
					cloudcover.deleteGLTexture(gl, mContext);
					frost.deleteGLTexture(gl, mContext);
					snow1.deleteGLTexture(gl, mContext);
					snow2.deleteGLTexture(gl, mContext);
					snow3.deleteGLTexture(gl, mContext);
					snow4.deleteGLTexture(gl, mContext);
					sky_flash.deleteGLTexture(gl, mContext);
					lightning1.deleteGLTexture(gl, mContext);
					lightning2.deleteGLTexture(gl, mContext);
					lightning3.deleteGLTexture(gl, mContext);

					cloud_light_a_01.deleteGLTexture(gl, mContext);
					cloud_light_a_02.deleteGLTexture(gl, mContext);
					cloud_light_a_03.deleteGLTexture(gl, mContext);
					cloud_light_b_01.deleteGLTexture(gl, mContext);
					cloud_light_b_02.deleteGLTexture(gl, mContext);
					cloud_light_b_03.deleteGLTexture(gl, mContext);
					fog.deleteGLTexture(gl, mContext);
				}
				bClearOn = true;

			} else if (nWeather == WeatherConditions.D2_CLOUDY.ordinal()
					|| nWeather == WeatherConditions.D4_FOG.ordinal()
					|| nWeather == WeatherConditions.D8_ICE_COLD.ordinal()) {
				// Cloudy, fog and ice-cold share one branch. By day, fog adds a fog layer. By
				// night, fog drops the moon, star and meteor, while cloudy and ice-cold keep them,
				// and every night case adds the night cover.
				if (bNight == false) {
					sky.loadGLTexture(gl, mContext, R.drawable.b_sky, false);
					cloud1.loadGLTexture(gl, mContext, R.drawable.cloud_a_02, false);
					cloud2.loadGLTexture(gl, mContext, R.drawable.cloud_b_02, false);
					moon.deleteGLTexture(gl, mContext);
					watercover.loadGLTexture(gl, mContext, R.drawable.a_watercover_02, false);

					if (nWeather == WeatherConditions.D4_FOG.ordinal()) {
						fog.loadGLTexture(gl, mContext, R.drawable.fog_01, false);
					} else {
						fog.deleteGLTexture(gl, mContext);
					}

					star.deleteGLTexture(gl, mContext);
					meteor.deleteGLTexture(gl, mContext);
					nightcover.deleteGLTexture(gl, mContext);
				} else {
					sky.loadGLTexture(gl, mContext, R.drawable.d_sky, false);
					cloud1.loadGLTexture(gl, mContext, R.drawable.cloud_a_02, false);
					cloud2.loadGLTexture(gl, mContext, R.drawable.cloud_b_02, false);
					if (nWeather == WeatherConditions.D4_FOG.ordinal()) {
						moon.deleteGLTexture(gl, mContext);
						star.deleteGLTexture(gl, mContext);
						meteor.deleteGLTexture(gl, mContext);
					} else {
						moon.loadGLTexture(gl, mContext, R.drawable.moon, false);
						star.loadGLTexture(gl, mContext, R.drawable.e1, false);
						meteor.loadGLTexture(gl, mContext, R.drawable.d_meteor, false);
					}
					watercover.loadGLTexture(gl, mContext, R.drawable.a_watercover_03, false);
					nightcover.loadGLTexture(gl, mContext, R.drawable.a_cap_01, false);
					if (nWeather == WeatherConditions.D4_FOG.ordinal()) {
						fog.loadGLTexture(gl, mContext, R.drawable.fog_02, false);
					} else {
						fog.deleteGLTexture(gl, mContext);
					}
				}
				sun1.deleteGLTexture(gl, mContext);
				sun2.deleteGLTexture(gl, mContext);
				sun3.deleteGLTexture(gl, mContext);
				sun4.deleteGLTexture(gl, mContext);

				rain1.deleteGLTexture(gl, mContext);
				rain2.deleteGLTexture(gl, mContext);
				rain3.deleteGLTexture(gl, mContext);

				for (int i = 0; i < 13; i++) {
					raindrop1[i].deleteGLTexture(gl,mContext);
					raindrop2[i].deleteGLTexture(gl,mContext);
				}
				waterdrop.deleteGLTexture(gl, mContext);
				cloudcover.deleteGLTexture(gl, mContext);
				frost.deleteGLTexture(gl, mContext);
				snow1.deleteGLTexture(gl, mContext);
				snow2.deleteGLTexture(gl, mContext);
				snow3.deleteGLTexture(gl, mContext);
				snow4.deleteGLTexture(gl, mContext);

				sky_flash.deleteGLTexture(gl, mContext);
				lightning1.deleteGLTexture(gl, mContext);
				lightning2.deleteGLTexture(gl, mContext);
				lightning3.deleteGLTexture(gl, mContext);

				cloud_light_a_01.deleteGLTexture(gl, mContext);
				cloud_light_a_02.deleteGLTexture(gl, mContext);
				cloud_light_a_03.deleteGLTexture(gl, mContext);
				cloud_light_b_01.deleteGLTexture(gl, mContext);
				cloud_light_b_02.deleteGLTexture(gl, mContext);
				cloud_light_b_03.deleteGLTexture(gl, mContext);

				sky_stars.deleteGLTexture(gl, mContext);

			} else if (nWeather == WeatherConditions.D5_RAIN_SHOWERS.ordinal()) {
				// Rain showers load rain sheets, both raindrop frame sets, the windowpane drop and
				// the cloud cover, and use a different night cover texture from the cloudy branch.
				cloud1.loadGLTexture(gl, mContext, R.drawable.cloud_a_02, true);
				cloud2.loadGLTexture(gl, mContext, R.drawable.cloud_b_02, true);

				if (bNight == false) {
					sky.loadGLTexture(gl, mContext, R.drawable.c_sky, false);
					watercover.loadGLTexture(gl, mContext, R.drawable.a_watercover_03, false);
					nightcover.deleteGLTexture(gl, mContext);
				} else {
					sky.loadGLTexture(gl, mContext, R.drawable.d_sky, false);
					watercover.loadGLTexture(gl, mContext, R.drawable.a_watercover_03, false);
					nightcover.loadGLTexture(gl, mContext, R.drawable.nightcover_01, false);
				}
				waterdrop.loadGLTexture(gl, mContext, R.drawable.c_waterdrop, false);
				cloudcover.loadGLTexture(gl, mContext, R.drawable.c_cloudcover, false);

				rain1.loadGLTexture(gl, mContext, R.drawable.c_rain_01, false);
				rain2.loadGLTexture(gl, mContext, R.drawable.c_rain_02, false);
				rain3.loadGLTexture(gl, mContext, R.drawable.c_rain_03, false);

				for (int i = 0; i < 13; i++) {
					raindrop1[i].loadGLTexture(gl, mContext, raindrop_id_1[i], false);
					raindrop2[i].loadGLTexture(gl, mContext, raindrop_id_2[i], false);
				}
				frost.deleteGLTexture(gl, mContext);
				sun1.deleteGLTexture(gl, mContext);
				sun2.deleteGLTexture(gl, mContext);
				sun3.deleteGLTexture(gl, mContext);
				sun4.deleteGLTexture(gl, mContext);
				star.deleteGLTexture(gl, mContext);
				meteor.deleteGLTexture(gl, mContext);
				moon.deleteGLTexture(gl, mContext);

				snow1.deleteGLTexture(gl, mContext);
				snow2.deleteGLTexture(gl, mContext);
				snow3.deleteGLTexture(gl, mContext);
				snow4.deleteGLTexture(gl, mContext);

				sky_flash.deleteGLTexture(gl, mContext);
				lightning1.deleteGLTexture(gl, mContext);
				lightning2.deleteGLTexture(gl, mContext);
				lightning3.deleteGLTexture(gl, mContext);

				cloud_light_a_01.deleteGLTexture(gl, mContext);
				cloud_light_a_02.deleteGLTexture(gl, mContext);
				cloud_light_a_03.deleteGLTexture(gl, mContext);
				cloud_light_b_01.deleteGLTexture(gl, mContext);
				cloud_light_b_02.deleteGLTexture(gl, mContext);
				cloud_light_b_03.deleteGLTexture(gl, mContext);

				sky_stars.deleteGLTexture(gl, mContext);
				fog.deleteGLTexture(gl, mContext);
				
				bRainOn = true;
			} else if (nWeather == WeatherConditions.D7_FLURRIES_SNOW.ordinal()
					|| nWeather == WeatherConditions.D9_SLEET.ordinal()) {
				// Snow and sleet share the snow layers. Sleet also loads the full rain set and a
				// different frost, and it sets both bSnowOn and bRainOn so that both particle
				// systems reseed.
				cloud1.loadGLTexture(gl, mContext, R.drawable.cloud_a_02, true);
				cloud2.loadGLTexture(gl, mContext, R.drawable.cloud_b_02, true);

				if (bNight == false) {
					sky.loadGLTexture(gl, mContext, R.drawable.c_sky, false);
					watercover.loadGLTexture(gl, mContext, R.drawable.a_watercover_04, false);
					nightcover.deleteGLTexture(gl, mContext);
				} else {
					sky.loadGLTexture(gl, mContext, R.drawable.d_sky, false);
					watercover.loadGLTexture(gl, mContext, R.drawable.a_watercover_03, false);
					nightcover.loadGLTexture(gl, mContext, R.drawable.nightcover_01, false);
				}
				if (nWeather == WeatherConditions.D9_SLEET.ordinal()) {
					rain1.loadGLTexture(gl, mContext, R.drawable.c_rain_01, false);
					rain2.loadGLTexture(gl, mContext, R.drawable.c_rain_02, false);
					rain3.loadGLTexture(gl, mContext, R.drawable.c_rain_03, false);
					for (int i = 0; i < 13; i++) {
						raindrop1[i].loadGLTexture(gl, mContext, raindrop_id_1[i], false);
						raindrop2[i].loadGLTexture(gl, mContext, raindrop_id_2[i], false);
					}
					waterdrop.loadGLTexture(gl, mContext, R.drawable.c_waterdrop, false);
					cloudcover.loadGLTexture(gl, mContext, R.drawable.c_cloudcover, false);

					frost.loadGLTexture(gl, mContext, R.drawable.c_frost, false);
				} else {
					rain1.deleteGLTexture(gl, mContext);
					rain2.deleteGLTexture(gl, mContext);
					rain3.deleteGLTexture(gl, mContext);
					for (int i = 0; i < 13; i++) {
						raindrop1[i].deleteGLTexture(gl,mContext);
						raindrop2[i].deleteGLTexture(gl,mContext);
					}
					waterdrop.deleteGLTexture(gl, mContext);
					cloudcover.deleteGLTexture(gl, mContext);
					frost.loadGLTexture(gl, mContext, R.drawable.e_frost, false);
				}

				snow1.loadGLTexture(gl, mContext, R.drawable.e_snow_01, false);
				snow2.loadGLTexture(gl, mContext, R.drawable.e_snow_02, false);
				snow3.loadGLTexture(gl, mContext, R.drawable.e_snow_03, false);
				snow4.loadGLTexture(gl, mContext, R.drawable.e_snow_04, false);

				sun1.deleteGLTexture(gl, mContext);
				sun2.deleteGLTexture(gl, mContext);
				sun3.deleteGLTexture(gl, mContext);
				sun4.deleteGLTexture(gl, mContext);
				star.deleteGLTexture(gl, mContext);
				meteor.deleteGLTexture(gl, mContext);
				moon.deleteGLTexture(gl, mContext);

				sky_flash.deleteGLTexture(gl, mContext);
				lightning1.deleteGLTexture(gl, mContext);
				lightning2.deleteGLTexture(gl, mContext);
				lightning3.deleteGLTexture(gl, mContext);

				cloud_light_a_01.deleteGLTexture(gl, mContext);
				cloud_light_a_02.deleteGLTexture(gl, mContext);
				cloud_light_a_03.deleteGLTexture(gl, mContext);
				cloud_light_b_01.deleteGLTexture(gl, mContext);
				cloud_light_b_02.deleteGLTexture(gl, mContext);
				cloud_light_b_03.deleteGLTexture(gl, mContext);

				sky_stars.deleteGLTexture(gl, mContext);
				fog.deleteGLTexture(gl, mContext);
				bSnowOn = true;
				if (nWeather == WeatherConditions.D9_SLEET.ordinal()) {
					bRainOn = true;
				}

			} else if (nWeather == WeatherConditions.D3_DREARY.ordinal()
					|| nWeather == WeatherConditions.D6_THUNDERSTORMS.ordinal()) {
				// Dreary and thunderstorms share dark clouds, the cloud cover and lightning
				// textures. Only thunderstorms add cloud glows, rain sheets and the sky flash.
				if (nWeather == WeatherConditions.D3_DREARY.ordinal()) {
					cloud1.loadGLTexture(gl, mContext, R.drawable.cloud_a_03, false);
					cloud2.loadGLTexture(gl, mContext, R.drawable.cloud_b_03, false);
				} else {
					cloud1.loadGLTexture(gl, mContext, R.drawable.cloud_a_02, false);
					cloud2.loadGLTexture(gl, mContext, R.drawable.cloud_b_02, false);
				}

				if (nWeather == WeatherConditions.D6_THUNDERSTORMS.ordinal()) {
					cloud_light_a_01.loadGLTexture(gl, mContext, R.drawable.cloud_a_light_01,
							true);
					cloud_light_a_02.loadGLTexture(gl, mContext, R.drawable.cloud_a_light_02,
							true);
					cloud_light_a_03.loadGLTexture(gl, mContext, R.drawable.cloud_a_light_03,
							true);
					cloud_light_b_01.loadGLTexture(gl, mContext, R.drawable.cloud_b_light_01,
							true);
					cloud_light_b_02.loadGLTexture(gl, mContext, R.drawable.cloud_b_light_02,
							true);
					cloud_light_b_03.loadGLTexture(gl, mContext, R.drawable.cloud_b_light_03,
							true);

					rain1.loadGLTexture(gl, mContext, R.drawable.c_rain_01, false);
					rain2.loadGLTexture(gl, mContext, R.drawable.c_rain_02, false);
					rain3.loadGLTexture(gl, mContext, R.drawable.c_rain_03, false);

					sky_flash.loadGLTexture(gl, mContext, R.drawable.g_sky_flash, false);
				} else {
					cloud_light_a_01.deleteGLTexture(gl, mContext);
					cloud_light_a_02.deleteGLTexture(gl, mContext);
					cloud_light_a_03.deleteGLTexture(gl, mContext);
					cloud_light_b_01.deleteGLTexture(gl, mContext);
					cloud_light_b_02.deleteGLTexture(gl, mContext);
					cloud_light_b_03.deleteGLTexture(gl, mContext);

					rain1.deleteGLTexture(gl, mContext);
					rain2.deleteGLTexture(gl, mContext);
					rain3.deleteGLTexture(gl, mContext);
					sky_flash.deleteGLTexture(gl, mContext);
				}
				cloudcover.loadGLTexture(gl, mContext, R.drawable.c_cloudcover, false);

				if (bNight == false) {
					sky.loadGLTexture(gl, mContext, R.drawable.g_sky, false);
					watercover.loadGLTexture(gl, mContext, R.drawable.a_watercover_03, false);
					nightcover.deleteGLTexture(gl, mContext);
				} else {
					sky.loadGLTexture(gl, mContext, R.drawable.d_sky, false);
					watercover.loadGLTexture(gl, mContext, R.drawable.a_watercover_03, false);
					nightcover.loadGLTexture(gl, mContext, R.drawable.a_cap_01, false);
				}

				lightning1.loadGLTexture(gl, mContext, R.drawable.g_lightning_01, false);
				lightning2.loadGLTexture(gl, mContext, R.drawable.g_lightning_02, false);
				lightning3.loadGLTexture(gl, mContext, R.drawable.g_lightning_03, false);

				sun1.deleteGLTexture(gl, mContext);
				sun2.deleteGLTexture(gl, mContext);
				sun3.deleteGLTexture(gl, mContext);
				sun4.deleteGLTexture(gl, mContext);
				star.deleteGLTexture(gl, mContext);
				meteor.deleteGLTexture(gl, mContext);
				moon.deleteGLTexture(gl, mContext);
				waterdrop.deleteGLTexture(gl, mContext);
				frost.deleteGLTexture(gl, mContext);
				snow1.deleteGLTexture(gl, mContext);
				snow2.deleteGLTexture(gl, mContext);
				snow3.deleteGLTexture(gl, mContext);
				snow4.deleteGLTexture(gl, mContext);
				sky_stars.deleteGLTexture(gl, mContext);
				fog.deleteGLTexture(gl, mContext);

				for (int i = 0; i < 13; i++) {
					raindrop1[i].deleteGLTexture(gl,mContext);
					raindrop2[i].deleteGLTexture(gl,mContext);
				}

				bThunderOn = true;
			}

			// Load bit map for UI icon (common)
			if (!wave[1].getTextureLoaded()) {
				// The wave and refresh textures are shared by every condition and are uploaded
				// only once. wave[1] being loaded stands in for all four wave textures.
				for(int i=0; i<4; i++)
					wave[i].loadGLTexture(gl, mContext, wave_id[i], false);
			}
			if(!refreshIcon.getTextureLoaded()) refreshIcon.loadGLTexture(gl, mContext, R.drawable.refresh, false);
			// These records are set last, and the loading flag is cleared only after them, so
			// onDrawFrame never sees a finished load with stale labels.
			setLoadedImageset(nWeather);
			setLoadedImagesetDayNight(bNight);
			setImageSetLoading(false);

			long end = System.currentTimeMillis();
			Log.d(TAG, "loading time: " + String.valueOf(end - start));

			long TotalMemory = Runtime.getRuntime().totalMemory();
			long JavaMemory = Runtime.getRuntime().totalMemory()- Runtime.getRuntime().freeMemory();
			Log.d(TAG, "Total: "+TotalMemory +" Java: "+ JavaMemory);

		}

		/**
		 * These accessors store the loading state on the service instance, so the preview thread
		 * and the renderer read the same values.
		 */
		public void setImageSetLoading(boolean bLoading) {

			mMainService.mbImageSetLoading = bLoading;
		}

		public void setLoadedImageset(int nWeather) {

			mMainService.mLoadedImageset = nWeather;
		}

		public int getLoadedImageset() {

			return mMainService.mLoadedImageset;
		}

		public void setLoadedImagesetDayNight(boolean bNight) {

			mMainService.mLoadedImagesetDayNight = bNight;
		}

		public boolean getLoadedImagesetDayNight() {

			return mMainService.mLoadedImagesetDayNight;
		}

		public boolean isImageSetLoading() {

			return mMainService.mbImageSetLoading;
		}

		
		/**
		 * Requires the static flag and a live wave array. A rebuilt holder set after deleteImages
		 * makes both true again.
		 */
		private boolean isImagesetInitialized()
		{
			return (bImagesetInitialized&&(wave[1]!=null));
		}
		
		private boolean isMemInitialized()
		{
			return (bMemoryInitialized&&(b_star_draw!=null));
		}
		
		@Override
		public void onDrawFrame(GL10 gl) {

			// The first frame only marks the renderer as started. Texture loading is deferred to
			// the next frame, and the gate below keeps that first frame undrawn while the loaded
			// set does not match.
			if (!mbImgLoaded) {

				mbImgLoaded = true;
			} else {
				if (mbImageSetChange) {
					// On a reload request in preview, the parallax offset is pinned to 1.25 again.
					if (isPreview()) {
						mOffset = 1.25f;

						setIsPreview(true);

					} else {

						Log.d(TAG, "onDrawFrame: LIVE !!");
					}
					if (isImageSetLoading() == false) {
						Log.d(TAG, "Loaded imageset: " + getLoadedImageset() + " / Cur weather: "
								+ WallpaperService.mnCurWeather);
						// Day or night is recomputed at load time instead of read from mbIsNight.
						loadImages(gl, mContext, mnCurWeather, checkIsDayOrNight());
						Log.d(TAG, "CUR: "
								+ WeatherConditions.values()[WallpaperService.mnCurWeather]
								+ "   LOAD: "
								+ WeatherConditions.values()[getLoadedImageset()]);
						try {
							// Sleeps 500 ms on the GL thread after each reload, which also holds
							// back the next frame.
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}

						mMainService.setImageSetChange(false);
					}

				}
			}

			// Drawing happens only when the textures on the GPU match the current condition and
			// night flag. For example, right after a fetch switches the condition from 1 to 5,
			// this stays false until loadImages has loaded set 5, so frames in between are not
			// cleared or drawn.
			if (getLoadedImageset() == WallpaperService.mnCurWeather
					&& getLoadedImagesetDayNight() == mbIsNight && (isImageSetLoading() == false)) {

				// Premultiplied-alpha blending, with source weight one and destination weight one
				// minus source alpha. This is why each draw call passes the same value for colour
				// and alpha to fade a layer.
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				// Setup our settings for the texture.
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

				try {

					drawObjects(gl);
					// Restore the matrix to the original state.
					gl.glPopMatrix();

				} catch (Exception e) {

					e.printStackTrace();
				}

				// The counter advances only on frames that were actually drawn, so animations
				// pause while textures are mismatched or loading.
				if (mFrameCnt > 1600) {
					mFrameCnt = 0;
				} else {
					mFrameCnt++;
				}

			}
			// Every condition except snow and sleet adds a 20 ms pause per frame, which caps those
			// scenes near 50 frames per second. The snow layers run unthrottled.
			if (mnCurWeather != WeatherConditions.D7_FLURRIES_SNOW.ordinal() && mnCurWeather != WeatherConditions.D9_SLEET.ordinal())
			{
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// group of rectangles

		private void drawObjects(GL10 gl) {
			// Draws back to front: sky, stars, sun or moon and meteor, clouds and cloud glows,
			// wave background, sun flare, water and night covers, fog, rain and raindrops, frost,
			// snow, lightning, and the refresh icon. Each element resets the modelview matrix,
			// then translates with the parallax term (1.5 - mOffset) * mScaleView, and scales x by
			// mfLandscape.
			if (isPreview()) {
				mOffset = 1.25f;
			}
			/* SKY First */
			gl.glLoadIdentity();
			// For example, with mOffset 1.25 the sky sits at x = -1.2 + 0.25 * 5 = 0.05.
			gl.glTranslatef(-1.2f + (1.5f - mOffset) * mScaleView, 5.4f, -30.0f);

			gl.glScalef(4.3f * mfLandscape, 5.7f, 0.0f);
			sky.draw(gl, 1.0f, 1.0f, 1.0f, 1.0f);

			// The star field texture is uploaded only for clear nights, and this check mirrors
			// that.
			if (getLoadedImageset() == WeatherConditions.D1_CLEAR.ordinal()
					&& getLoadedImagesetDayNight() == true) // night clear only
			{
				gl.glLoadIdentity();
				gl.glTranslatef(2.2f + (1.5f - mOffset) * mScaleView, 7.0f, -29.9f);
				gl.glScalef(2.3f * mfLandscape, 2.3f, 0.0f);

				sky_stars.draw(gl, 1.0f, 1.0f, 1.0f, 1.0f);
			}
			float x_a_sun = -3f;
			float y_a_sun = 5.5f;

			if (getLoadedImageset() == WeatherConditions.D1_CLEAR.ordinal()
					|| getLoadedImageset() == WeatherConditions.D2_CLOUDY.ordinal()
					|| getLoadedImageset() == WeatherConditions.D8_ICE_COLD.ordinal()) {
				// The else branch runs at night, and also by day when isSun_displayed is false.
				if (getLoadedImagesetDayNight() == false && isSun_displayed) // day only
				{
					if (getLoadedImageset() == WeatherConditions.D1_CLEAR.ordinal()) {
						fAlpha = 1.0f;
						gl.glLoadIdentity();
						// The sun's parallax is damped by an extra factor of 0.2, so it moves less
						// than the sky when scrolling.
						gl.glTranslatef(x_a_sun + (1.5f - mOffset) * mScaleView * 0.2f, y_a_sun, -28.0f);
						// Three sun layers spin at different rates per frame: 0.45°, 0.225° and
						// -0.45°.
						gl.glRotatef(mFrameCnt * (0.2f + 0.25f), 0, 0, 1);
						sun1.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);

						gl.glLoadIdentity();
						gl.glTranslatef(x_a_sun + (1.5f - mOffset) * mScaleView * 0.2f, y_a_sun, -28.0f);
						gl.glRotatef(mFrameCnt * (0.1f + 0.125f), 0, 0, 1);
						sun2.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);

						gl.glLoadIdentity();
						gl.glTranslatef(x_a_sun + (1.5f - mOffset) * mScaleView * 0.2f, y_a_sun, -28.0f);
						gl.glRotatef(mFrameCnt * -(0.2f + 0.25f), 0, 0, 1);
						sun3.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);
					}

				} else // night only
				{
					// The moon is skipped only for the cloudy set, while ice-cold keeps it.
					if (getLoadedImageset() != WeatherConditions.D2_CLOUDY.ordinal()) {
						fAlpha = 1.0f;
						gl.glLoadIdentity();
						gl.glTranslatef(3.2f + (1.5f - mOffset) * mScaleView, 7.0f, -28.5f);
						gl.glScalef(0.25f, 0.25f, 0.0f);
						moon.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);

					}

					// Every 200 frames, or once after bClearOn, each of the 7 stars is reseeded.
					// It is shown with probability 0.8, starts at frame 0..99 of the 200-frame
					// cycle and stays lit for 30..49 frames.
					if (mFrameCnt % 200 == 0 || bClearOn) {
						for (int i = 0; i < 7; i++) {
							if (Math.random() > 0.2f)
								b_star_draw[i] = true;
							else
								b_star_draw[i] = false;
							start_star[i] = (int) (Math.random() * 100);
							alpha_star[i] = 0f;
							dur_star[i] = (int) (Math.random() * 20 + 30);
						}
						// At night the one-shot clear flag is consumed here. By day this block is
						// not reached, so the flag survives for the sun flare further down.
						bClearOn = false;
					} else {
						for (int i = 0; i < 7; i++) {
							if (b_star_draw[i] == true
									&& mFrameCnt % 200 > start_star[i]) {
								// A star brightens by 0.04 per frame over its duration and then
								// dims for the same length. With a start of 20 and a duration of
								// 40, it brightens on cycle frames 21..59, reaching about 1 after
								// 25 steps, and dims on frames 60..99.
								if (mFrameCnt % 200 < start_star[i] + dur_star[i]) {
									if (alpha_star[i] < 1.0f)
										alpha_star[i] += 0.04;
								} else if (mFrameCnt % 200 < start_star[i] + 2 * dur_star[i]) {
									if (alpha_star[i] > 0f)
										alpha_star[i] -= 0.04;
								}

								gl.glLoadIdentity();
								gl.glTranslatef(x_star[i] + (1.5f - mOffset) * mScaleView,
										y_star[i], -28.0f);
								gl.glScalef(size_star[i] * mfLandscape, size_star[i], 0.0f);
								star.draw(gl, alpha_star[i], alpha_star[i], alpha_star[i],
										alpha_star[i]);
							}

						}
					}

					// The meteor moves 0.45 left and 0.3 down per frame and shrinks by 2% per
					// frame. Starting from (9, 10), after 20 frames it is at (0, 4).
					if (getLoadedImageset() != WeatherConditions.D2_CLOUDY.ordinal()) {
						if (mFrameCnt % 200 != 0 && bClearOn == false) {
							if (nMeteorInitCnt < 200)
								nMeteorInitCnt++;
							x_a_meteor -= 0.45;
							y_a_meteor -= 0.3;
							scale_a_meteor *= 0.98f;
							alpha_a_meteor *= 0.9f;

							gl.glLoadIdentity();
							gl.glTranslatef(x_a_meteor + (1.5f - mOffset) * mScaleView,
									y_a_meteor, -28.0f);
							gl.glScalef(scale_a_meteor, scale_a_meteor, 0.0f);

							meteor.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);
						} else if (bClearOn) {
							x_a_meteor = 9.0f;
							y_a_meteor = 10.0f;
							scale_a_meteor = 0.4f;
							nMeteorInitCnt = 0;
							alpha_a_meteor = 1.0f;
						} else {
							// At each 200-frame boundary a fresh meteor is placed at x 5..11, y
							// 8..16 with scale 0.2..0.4, but only once nMeteorInitCnt shows that
							// 200 frames have passed since the last reset.
							if (nMeteorInitCnt > 199) {
								x_a_meteor = (float) (Math.random() * 6 + 5);
								y_a_meteor = (float) (Math.random() * 8 + 8);
								scale_a_meteor = (float) (Math.random() * 0.2) + 0.2f;

								alpha_a_meteor = 1.0f;
							}
						}
					}
				}

			}

			// Clear and ice-cold skip this full cloud layer and use the lighter day-only clouds in
			// the else branch.
			if (getLoadedImageset() != WeatherConditions.D1_CLEAR.ordinal()
					&& getLoadedImageset() != WeatherConditions.D8_ICE_COLD.ordinal()) {
				if (getLoadedImageset() == WeatherConditions.D2_CLOUDY.ordinal()
						|| getLoadedImageset() == WeatherConditions.D3_DREARY.ordinal()
						|| getLoadedImageset() == WeatherConditions.D4_FOG.ordinal()
						|| getLoadedImageset() == WeatherConditions.D5_RAIN_SHOWERS.ordinal()
						|| getLoadedImageset() == WeatherConditions.D6_THUNDERSTORMS.ordinal()
						|| getLoadedImageset() == WeatherConditions.D7_FLURRIES_SNOW.ordinal()
						|| getLoadedImageset() == WeatherConditions.D9_SLEET.ordinal()) {
					// Dark clouds subtract 0.2 from red, green and blue but keep their alpha, so
					// they are darkened rather than made more transparent.
					boolean bDarkCloud = false;
					if (getLoadedImageset() == WeatherConditions.D3_DREARY.ordinal()
							|| getLoadedImageset() == WeatherConditions.D5_RAIN_SHOWERS
							.ordinal()
							|| getLoadedImageset() == WeatherConditions.D6_THUNDERSTORMS
							.ordinal()
							|| getLoadedImageset() == WeatherConditions.D7_FLURRIES_SNOW
							.ordinal()
							|| getLoadedImageset() == WeatherConditions.D9_SLEET
							.ordinal())
						bDarkCloud = true;

					// Each cloud drifts 0.025 units left per frame and jumps right by 40 units at
					// its own threshold frame. Because 0.025 * 1600 = 40, the cycle is seamless:
					// cloud A_1 is at -14.025 at frame 1601 and -14 at frame 0.
					if (mFrameCnt < 360)
						x_a_cloud_A_1 = (float) (-0.025 * mFrameCnt - 14);
					else
						x_a_cloud_A_1 = (float) (-0.025 * mFrameCnt + 26);

					if (mFrameCnt < 1100)
						x_a_cloud_B_1 = (float) (-0.025 * mFrameCnt + 7);
					else
						x_a_cloud_B_1 = (float) (-0.025 * mFrameCnt + 47);

					if (mFrameCnt < 400)
						x_a_cloud_B_2 = (float) (-0.025 * mFrameCnt - 10);
					else
						x_a_cloud_B_2 = (float) (-0.025 * mFrameCnt + 30);

					if (mFrameCnt < 600)
						x_a_cloud_A_2 = (float) (-0.025 * mFrameCnt - 3.5);
					else
						x_a_cloud_A_2 = (float) (-0.025 * mFrameCnt + 36.5);

					if (mFrameCnt < 850)
						x_a_cloud_A_3 = (float) (-0.025 * mFrameCnt + 2.5);
					else
						x_a_cloud_A_3 = (float) (-0.025 * mFrameCnt + 42.5);

					if (mFrameCnt < 650)
						x_a_cloud_B_3 = (float) (-0.025 * mFrameCnt - 4);
					else
						x_a_cloud_B_3 = (float) (-0.025 * mFrameCnt + 36);

					if (mFrameCnt < 800)
						x_a_cloud_B_4 = (float) (-0.025 * mFrameCnt - 5);
					else
						x_a_cloud_B_4 = (float) (-0.025 * mFrameCnt + 35);

					if (mFrameCnt < 300)
						x_a_cloud_B_5 = (float) (-0.025 * mFrameCnt - 15);
					else
						x_a_cloud_B_5 = (float) (-0.025 * mFrameCnt + 25);

					if (mFrameCnt < 110)
						x_a_cloud_B_6 = (float) (-0.025 * mFrameCnt - 20);
					else
						x_a_cloud_B_6 = (float) (-0.025 * mFrameCnt + 20);

					if (mFrameCnt < 1000)
						x_a_cloud_B_7 = (float) (-0.025 * mFrameCnt + 5);
					else
						x_a_cloud_B_7 = (float) (-0.025 * mFrameCnt + 45);

					float offset = 0.0f;
					if (bDarkCloud)
						offset = 0.2f;

					if (getLoadedImagesetDayNight() == true) {
						fAlpha = 0.9f;
					} else {
						fAlpha = 0.9f;
					}
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_A_1 + (1.5f - mOffset) * mScaleView, 5.5f,
							-27.0f);
					gl.glScalef(2.0f * mfLandscape, 2.2f, 0.0f);
					cloud1.draw(gl, fAlpha - offset, fAlpha - offset, fAlpha - offset, fAlpha);

					if (getLoadedImagesetDayNight() == true) {
						fAlpha = 0.9f;
					} else {
						fAlpha = 0.8f;
					}
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_A_2 + (1.5f - mOffset) * mScaleView, 4.8f,
							-27.3f);
					gl.glScalef(1.8f * mfLandscape, 1.8f, 0.0f);
					cloud1.draw(gl, fAlpha - offset, fAlpha - offset, fAlpha - offset, fAlpha);

					if (getLoadedImagesetDayNight() == true) {
						fAlpha = 1.0f;
					} else {
						fAlpha = 0.8f;
					}
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_A_3 + (1.5f - mOffset) * mScaleView, 2.0f,
							-27.5f);
					gl.glScalef(1.4f * mfLandscape, 1.4f, 0.0f);
					cloud1.draw(gl, fAlpha - offset, fAlpha - offset, fAlpha - offset, fAlpha);

					if (getLoadedImagesetDayNight() == true) {
						fAlpha = 0.9f;
					} else {
						fAlpha = 0.7f;
					}
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_B_3 + (1.5f - mOffset) * mScaleView, 3.2f,
							-27.4f);
					gl.glScalef(1.4f * mfLandscape, 1.6f, 0.0f);
					cloud2.draw(gl, fAlpha - offset, fAlpha - offset, fAlpha - offset, fAlpha);

					if (getLoadedImagesetDayNight() == true) {
						fAlpha = 1.0f;
					} else {
						fAlpha = 0.9f;
					}
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_B_1 + (1.5f - mOffset) * mScaleView, 6.2f,
							-26.9f);
					gl.glScalef(2.7f * mfLandscape, 2.5f, 0.0f);
					cloud2.draw(gl, fAlpha - offset, fAlpha - offset, fAlpha - offset, fAlpha);

					if (getLoadedImagesetDayNight() == true) {
						fAlpha = 0.9f;
					} else {
						fAlpha = 0.9f;
					}
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_B_2 + (1.5f - mOffset) * mScaleView, 7.2f,
							-27.1f);
					gl.glScalef(1.7f * mfLandscape, 1.7f, 0.0f);
					cloud2.draw(gl, fAlpha - offset, fAlpha - offset, fAlpha - offset, fAlpha);

					if (getLoadedImagesetDayNight() == true) {
						fAlpha = 0.9f;
					} else {
						fAlpha = 0.4f;
					}
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_B_4 + (1.5f - mOffset) * mScaleView, 0.2f,
							-27.6f);
					gl.glScalef(1.6f * mfLandscape, 1.6f, 0.0f);
					cloud2.draw(gl, fAlpha - offset, fAlpha - offset, fAlpha - offset, fAlpha);

					if (getLoadedImagesetDayNight() == true) {
						fAlpha = 0.8f;
					} else {
						fAlpha = 0.4f;
					}
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_B_5 + (1.5f - mOffset) * mScaleView, 0.3f,
							-27.7f);
					gl.glScalef(1.9f * mfLandscape, 1.9f, 0.0f);
					cloud2.draw(gl, fAlpha - offset, fAlpha - offset, fAlpha - offset, fAlpha);

					if (getLoadedImagesetDayNight() == true) {
						fAlpha = 0.9f;
					} else {
						fAlpha = 0.7f;
					}
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_B_6 + (1.5f - mOffset) * mScaleView, -0.2f,
							-27.8f);
					gl.glScalef(2.2f * mfLandscape, 2.2f, 0.0f);
					cloud2.draw(gl, fAlpha - offset, fAlpha - offset, fAlpha - offset, fAlpha);

					if (getLoadedImagesetDayNight() == true) {
						fAlpha = 0.8f;
					} else {
						fAlpha = 0.6f;
					}
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_B_7 + (1.5f - mOffset) * mScaleView, 0.4f,
							-27.9f);
					gl.glScalef(1.8f * mfLandscape, 1.8f, 0.0f);
					cloud2.draw(gl, fAlpha - offset, fAlpha - offset, fAlpha - offset, fAlpha);

					if (getLoadedImageset() == WeatherConditions.D6_THUNDERSTORMS.ordinal()) { // Cloud_Light
						// here

						if (bThunderOn || (mFrameCnt % 400 == 0)) {
							// Twenty cloud glows are reseeded per 400-frame cycle, or when the
							// thunder flag is set. Each gets a start of 0..389, a duration of
							// 0..19, one of 9 clouds to light and one of 3 textures.
							for (int i = 0; i < 20; i++) {
								cloud_light_start[i] = (int) (Math.random() * 390);
								cloud_light_duration[i] = (int) (Math.random() * 20);// 0-20
								cloud_light_num[i] = (int) (Math.random() * 9);
								cloud_light_pos[i] = (int) (Math.random() * 3);// 0,1,2
							}

							// The first entries are fixed right after a thunder load, so glows
							// appear within the first few frames instead of waiting on random
							// starts.
							if (bThunderOn) {
								cloud_light_start[0] = 5;
								cloud_light_duration[0] = 10;
								cloud_light_num[0] = 5;
								cloud_light_pos[0] = 2;

								cloud_light_start[1] = 15;
								cloud_light_duration[1] = 15;
								cloud_light_num[1] = 6;
								cloud_light_pos[1] = 1;

								cloud_light_start[2] = 20;
								cloud_light_duration[2] = 20;
								cloud_light_num[2] = 7;
								cloud_light_pos[2] = 3;
							}
						} else {
							for (int i = 0; i < 20; i++) {
								// The thunder flag is not cleared here. The lightning section
								// further down clears it on the same frame, so both sections
								// reseed together.
								if (mFrameCnt % 400 > cloud_light_start[i]
										&& mFrameCnt % 400 < (cloud_light_start[i] + cloud_light_duration[i])) {
									float cloud_light_x = 0f;
									float cloud_light_y = 0f;
									float cloud_scale = 0f;
									switch (cloud_light_num[i]) {
									case 0:
										cloud_light_x = x_a_cloud_A_1;
										cloud_light_y = 5.5f;
										cloud_scale = 2.2f;
										break;
									case 1:
										cloud_light_x = x_a_cloud_A_2;
										cloud_light_y = 6.0f;
										cloud_scale = 1.5f;
										break;
									case 2:
										cloud_light_x = x_a_cloud_A_3;
										cloud_light_y = 3.5f;
										cloud_scale = 1.2f;
										break;
									case 3:
										cloud_light_x = x_a_cloud_B_1;
										cloud_light_y = 6.5f;
										cloud_scale = 2.0f;
										break;
									case 4:
										cloud_light_x = x_a_cloud_B_2;
										cloud_light_y = 8.0f;
										cloud_scale = 1.2f;
										break;
									case 5:
										cloud_light_x = x_a_cloud_B_3;
										cloud_light_y = 5.8f;
										cloud_scale = 1.0f;
										break;
									case 6:
										cloud_light_x = x_a_cloud_B_4;
										cloud_light_y = 1.8f;
										cloud_scale = 1.6f;
										break;
									case 7:
										cloud_light_x = x_a_cloud_B_5;
										cloud_light_y = 0.8f;
										cloud_scale = 2.2f;
										break;
									case 8:
										cloud_light_x = x_a_cloud_B_6;
										cloud_light_y = 0.5f;
										cloud_scale = 1.2f;
										break;
									}

									// The first half of a glow's duration flickers between alpha
									// 0.6 and 1.0, and the second half between 0 and 0.4.
									if (mFrameCnt % 400 < (cloud_light_start[i] + cloud_light_duration[i] * 0.5)) {
										fAlpha = 0.6f + (float) Math.random() * 0.4f;
									} else {
										fAlpha = 0.0f + (float) Math.random() * 0.4f;
									}
									gl.glLoadIdentity();

									gl.glTranslatef((1.5f - mOffset) * mScaleView
											+ cloud_light_x, cloud_light_y, -26.0f);
									gl.glScalef(mfLandscape * cloud_scale, cloud_scale, 0.0f);

									// Cloud numbers 0..2 belong to the cloud1 group and use the A
									// glow textures, and numbers 3..8 use the B textures.
									if (cloud_light_num[i] < 3) {
										if (cloud_light_pos[i] == 0)
											cloud_light_a_01.draw(gl, fAlpha, fAlpha, fAlpha,
													fAlpha);
										else if (cloud_light_pos[i] == 1)
											cloud_light_a_02.draw(gl, fAlpha, fAlpha, fAlpha,
													fAlpha);
										else if (cloud_light_pos[i] == 2)
											cloud_light_a_03.draw(gl, fAlpha, fAlpha, fAlpha,
													fAlpha);
									} else {
										if (cloud_light_pos[i] == 0)
											cloud_light_b_01.draw(gl, fAlpha, fAlpha, fAlpha,
													fAlpha);
										else if (cloud_light_pos[i] == 1)
											cloud_light_b_02.draw(gl, fAlpha, fAlpha, fAlpha,
													fAlpha);
										else if (cloud_light_pos[i] == 2)
											cloud_light_b_03.draw(gl, fAlpha, fAlpha, fAlpha,
													fAlpha);
									}
								}
							}
						}

					}
				}
			} else
			{
				// Clear and ice-cold days get six fainter clouds on their own drift schedule. At
				// night these sets draw no clouds here.
				if (getLoadedImagesetDayNight() == false) {
					if (mFrameCnt < 300)
						x_a_cloud_A_3 = (float) (-0.025 * mFrameCnt - 13);
					else
						x_a_cloud_A_3 = (float) (-0.025 * mFrameCnt + 27);
					if (mFrameCnt < 360)
						x_a_cloud_A_1 = (float) (-0.025 * mFrameCnt - 11);
					else
						x_a_cloud_A_1 = (float) (-0.025 * mFrameCnt + 29);
					if (mFrameCnt < 300)
						x_a_cloud_B_3 = (float) (-0.025 * mFrameCnt - 9);
					else
						x_a_cloud_B_3 = (float) (-0.025 * mFrameCnt + 31);

					if (mFrameCnt < 900)
						x_a_cloud_B_2 = (float) (-0.025 * mFrameCnt + 2);
					else
						x_a_cloud_B_2 = (float) (-0.025 * mFrameCnt + 42);
					if (mFrameCnt < 940)
						x_a_cloud_B_1 = (float) (-0.025 * mFrameCnt + 8);
					else
						x_a_cloud_B_1 = (float) (-0.025 * mFrameCnt + 48);
					if (mFrameCnt < 900)
						x_a_cloud_A_2 = (float) (-0.025 * mFrameCnt + 6);
					else
						x_a_cloud_A_2 = (float) (-0.025 * mFrameCnt + 46);

					fAlpha = 0.6f;
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_A_3 + (1.5f - mOffset) * mScaleView, 6.0f,
							-27.0f);
					gl.glScalef(1.3f * mfLandscape, 1.3f, 0.0f);
					cloud1.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);

					fAlpha = 0.6f;
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_A_1 + (1.5f - mOffset) * mScaleView, 1.0f,
							-27.0f);
					gl.glScalef(2.0f * mfLandscape, 2.0f, 0.0f);
					cloud1.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);

					fAlpha = 0.7f;
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_B_3 + (1.5f - mOffset) * mScaleView, 3.8f,
							-26.0f);
					gl.glScalef(1.3f * mfLandscape, 1.3f, 0.0f);
					cloud2.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);

					fAlpha = 0.9f;
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_B_2 + (1.5f - mOffset) * mScaleView, 3.8f,
							-26.0f);
					gl.glScalef(1.2f * mfLandscape, 1.2f, 0.0f);
					cloud2.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);

					fAlpha = 0.3f;
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_B_1 + (1.5f - mOffset) * mScaleView, -0.2f,
							-26.0f);
					gl.glScalef(1.6f * mfLandscape, 1.6f, 0.0f);
					cloud2.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);

					fAlpha = 0.8f;
					gl.glLoadIdentity();
					gl.glTranslatef(x_a_cloud_A_2 + (1.5f - mOffset) * mScaleView, 4.7f,
							-27.0f);
					gl.glScalef(1.1f * mfLandscape, 1.1f, 0.0f);
					cloud1.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);

				}
			}

			// draw water color used the previous variables
			gl.glLoadIdentity();
			// The wave background below is drawn at a fixed position, so it does not scroll with
			// mOffset.
			gl.glTranslatef(-0.5f + (1.25f - mOffset) * mScaleView, -6.2f, -22.0f); // margin

			gl.glScalef(1.6f * mfLandscape, 0.4f, 0.0f);

			gl.glLoadIdentity();
			gl.glTranslatef(0.0f, -4.9f, -27.0f); // margine

			gl.glScalef(1.0f * mfLandscape, 0.9f, 0.0f);

			// The index comes straight from the saved "current_bg" preference, so it must lie in
			// 0..3.
			wave[mCurrent_BG].draw(gl, 1.0f, 1.0f, 1.0f, 1.0f);

			// The sun flare plays once for each bClearOn on a clear day.
			if (getLoadedImageset() == WeatherConditions.D1_CLEAR.ordinal()
					&& getLoadedImagesetDayNight() == false && bClearOn)
				if (isSun_displayed) {
					// The flare lasts 200 frames. The comparison uses the value before the
					// increment, so the flag and counter are cleared on the frame the counter
					// moves past 200.
					if (sunlight_cnt++ == 200) {
						sunlight_cnt = 0.0f;
						bClearOn = false;
					}

					else if (sunlight_cnt < 200) {
						float fAlpha = 0f;
						gl.glLoadIdentity();

						gl.glTranslatef(0.6f + x_a_sun + (1.5f - mOffset) * mScaleView * 0.15f, y_a_sun
								- 1.75f, -20.5f);
						// Alpha is sqrt(cnt/160) on the way up and sqrt(1 - (cnt-160)/40) on the
						// way down. At cnt 40 this gives 0.5 with scale 2.16, and at cnt 180 it
						// gives about 0.71.
						if (sunlight_cnt > 0 && sunlight_cnt < 160) {
							fAlpha = (float) Math.sqrt(sunlight_cnt / 160.0f);
						} else if (sunlight_cnt < 200) {
							fAlpha = (float) Math.sqrt(1 - (sunlight_cnt - 160) / 40.0f);
						} else {
							fAlpha = 0f;
						}

						float scale = 2.0f + (float) (sunlight_cnt * 0.004);
						gl.glScalef(mfLandscape * scale * 0.6f, 0.6f * scale, 0.0f);

						gl.glRotatef(sunlight_cnt * 0.15f - 20, 0, 0, 1);
						sun4.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);
					}
				}
			// The water cover is drawn on clear nights only. The other sets draw it by day and
			// night, with positions that differ by condition group.
			if (getLoadedImageset() == WeatherConditions.D1_CLEAR.ordinal()) {
				if (getLoadedImagesetDayNight() == true) // night clear only
				{
					gl.glLoadIdentity();

					gl.glTranslatef((0.0f + (1.5f - mOffset) * mScaleView), -4.95f, -21.0f);

					gl.glScalef(3.2f * mfLandscape, 4.6f, 0.0f);
					watercover.draw(gl, 0.8f, 0.8f, 0.8f, 0.8f);
				}
			} else if (getLoadedImageset() == WeatherConditions.D2_CLOUDY.ordinal()
					|| getLoadedImageset() == WeatherConditions.D4_FOG.ordinal()
					|| getLoadedImageset() == WeatherConditions.D8_ICE_COLD.ordinal()) {
				if (getLoadedImagesetDayNight() == false) {
					gl.glLoadIdentity();

					gl.glTranslatef(-1.5f + (1.5f - mOffset) * mScaleView, -3.3f, -21.0f);
					gl.glScalef(3.0f * mfLandscape, 3.75f, 0.0f);

					watercover.draw(gl, 0.8f, 0.8f, 0.8f, 0.8f);
				} else {
					gl.glLoadIdentity();

					gl.glTranslatef(0.0f + (1.5f - mOffset) * mScaleView, -4.95f, -21.0f);

					gl.glScalef(3.2f * mfLandscape, 4.6f, 0.0f);
					watercover.draw(gl, 0.8f, 0.8f, 0.8f, 0.8f);

					gl.glLoadIdentity();

					// The night cover has no parallax. In landscape it is rotated 90° and scaled
					// instead of being stretched by mfLandscape.
					gl.glTranslatef(0.0f, -0.5f, -20.3f);

					if (mfLandscape == 1f)
						gl.glScalef(0.63f, 1.05f, 0.0f);
					else {
						gl.glRotatef(90f, 0, 0, 1);
						gl.glScalef(1.0f, 1.75f, 0.0f);
					}
					nightcover.draw(gl, 0.2f, 0.2f, 0.2f, 0.2f);

				}
			} else if (getLoadedImageset() == WeatherConditions.D3_DREARY.ordinal()
					|| getLoadedImageset() == WeatherConditions.D5_RAIN_SHOWERS.ordinal()
					|| getLoadedImageset() == WeatherConditions.D6_THUNDERSTORMS.ordinal()
					|| getLoadedImageset() == WeatherConditions.D7_FLURRIES_SNOW.ordinal()
					|| getLoadedImageset() == WeatherConditions.D9_SLEET.ordinal()) {
				if (getLoadedImagesetDayNight() == false) {
					gl.glLoadIdentity();

					gl.glTranslatef(-1.5f + (1.5f - mOffset) * mScaleView, -4.95f, -21.0f);
					gl.glScalef(3.0f * mfLandscape, 3.6f, 0.0f);
					watercover.draw(gl, 0.8f, 0.8f, 0.8f, 0.8f);
				} else {
					gl.glLoadIdentity();

					gl.glTranslatef(0.0f + (1.5f - mOffset) * mScaleView, -4.95f, -21.0f);

					gl.glScalef(3.2f * mfLandscape, 3.6f, 0.0f);
					watercover.draw(gl, 0.8f, 0.8f, 0.8f, 0.8f);

					gl.glLoadIdentity();

					gl.glTranslatef(0.0f, -0.5f, -20.3f);

					if (mfLandscape == 1f)
						gl.glScalef(0.63f, 1.05f, 0.0f);
					else {
						gl.glRotatef(90f, 0, 0, 1);
						gl.glScalef(1.0f, 1.75f, 0.0f);
					}
					nightcover.draw(gl, 0.2f, 0.2f, 0.2f, 0.2f);

				}
			}

			// Fog is a full-screen overlay: strong at night (0.9, alpha 0.7) and faint by day
			// (0.4).
			if (getLoadedImageset() == WeatherConditions.D4_FOG.ordinal()) {
				gl.glLoadIdentity();

				gl.glTranslatef(0.0f, 0.0f, -20.0f);
				if (mfLandscape == 1f)
					gl.glScalef(0.65f, 1.05f, 0.0f);
				else {
					gl.glRotatef(90f, 0, 0, 1);
					gl.glScalef(1.2f, 1.8f, 0.0f);
				}
				if (getLoadedImagesetDayNight() == true)
					fog.draw(gl, 0.9f, 0.9f, 0.9f, 0.7f);
				else
					fog.draw(gl, 0.4f, 0.4f, 0.4f, 0.4f);
			}

			// rain & snow
			if (getLoadedImageset() == WeatherConditions.D5_RAIN_SHOWERS.ordinal()
					|| getLoadedImageset() == WeatherConditions.D6_THUNDERSTORMS.ordinal()
					|| getLoadedImageset() == WeatherConditions.D9_SLEET.ordinal()) {


				// The three rain sheets alternate on each frame by mFrameCnt % 3 to animate the
				// rain.
				gl.glLoadIdentity();
				gl.glTranslatef(0.0f, 0.0f, -20.5f);

				gl.glScalef(1.5f * mfLandscape, 1.5f, 0.0f);

				switch (mFrameCnt % 3) {
				case 0:
					rain1.draw(gl, 1.0f, 1.0f, 1.0f, 1.0f);
					break;
				case 1:
					rain2.draw(gl, 1.0f, 1.0f, 1.0f, 1.0f);
					break;
				case 2:
					rain3.draw(gl, 1.0f, 1.0f, 1.0f, 1.0f);
					break;
				}

				// clouds dreary
				gl.glLoadIdentity();
				gl.glTranslatef(0.0f, 7.2f, -25.0f);

				// The top cloud cover is drawn only in portrait.
				if (mfLandscape == 1f) {
					gl.glScalef(2.0f, 2.0f, 0.0f);
					cloudcover.draw(gl, 1.0f, 1.0f, 1.0f, 1.0f);
				}

				if (getLoadedImageset() == WeatherConditions.D5_RAIN_SHOWERS.ordinal()
						|| getLoadedImageset() == WeatherConditions.D9_SLEET.ordinal()) {
					gl.glLoadIdentity();
					gl.glTranslatef(0.0f, 0.0f, -20f);

					if (mfLandscape == 1f)
						gl.glScalef(0.7f, 1.1f, 0.0f);
					else {
						gl.glRotatef(90f, 0, 0, 1);
						gl.glScalef(1.2f, 2.0f, 0.0f);
					}
					waterdrop.draw(gl, 1.0f, 1.0f, 1.0f, 1.0f);

					// Every 400 frames, or once after a rain load, raindrop slots 1..7 are
					// reseeded with starts of 50..349, x from -4 to 4 and y from 0 to 3. Slot 0 is
					// not reseeded by this loop.
					if (bRainOn || mFrameCnt % 400 == 0) {
						for (int i = 1; i < 8; i++) {
							raindrop1_start[i] = (int) (Math.random() * 300 + 50);
							raindrop2_start[i] = (int) (Math.random() * 300 + 50);
							raindrop1_x[i] = (float) (Math.random() * 8 - 4);
							raindrop1_y[i] = (float) (Math.random() * 3);
							raindrop2_x[i] = (float) (Math.random() * 8 - 4);
							raindrop2_y[i] = (float) (Math.random() * 3);
							raindrop1_scale[i] = (float) (Math.random() * 0.5 + 0.5);
							raindrop2_scale[i] = (float) (Math.random() * 0.5 + 0.5);
						}

						// Slot 2 is pinned so that visible drops appear 20 and 55 frames after a
						// reseed.
						raindrop1_start[2] = mFrameCnt + 20;
						raindrop2_start[2] = mFrameCnt + 55;
						raindrop1_x[2] = -1.5f;
						raindrop1_y[2] = -1f;
						raindrop2_x[2] = 3f;
						raindrop2_y[2] = -0.5f;
						raindrop1_scale[2] = 1.0f;
						raindrop2_scale[2] = 1.0f;
						
						bRainOn = false;
					}

					// A drop plays over 38 frames, and (frame - start) / 3 selects the animation
					// frame. For example, a start of 100 at cycle frame 138 gives 38 / 3 = 12, the
					// last of the 13 textures.
					for (int i = 0; i < 8; i++) {
						if (mFrameCnt % 400 > raindrop1_start[i]
								&& mFrameCnt % 400 < raindrop1_start[i] + 39) {
							gl.glLoadIdentity();

							gl.glTranslatef(raindrop1_x[i] * mfLandscape, raindrop1_y[i], -19.5f);

							gl.glScalef(raindrop1_scale[i] * 0.3f, raindrop1_scale[i] * 1.2f, 0f);

							raindrop1[(mFrameCnt % 400 - raindrop1_start[i]) / 3].draw(gl, 1.0f,
									1.0f, 1.0f, 1.0f);
						}

						if (mFrameCnt % 400 > raindrop2_start[i]
								&& mFrameCnt % 400 < raindrop2_start[i] + 39) {
							gl.glLoadIdentity();
							gl.glTranslatef(raindrop2_x[i] * mfLandscape, raindrop2_y[i], -19.5f);

							gl.glScalef(raindrop2_scale[i] * 0.3f, raindrop2_scale[i] * 2.4f, 0f);

							raindrop2[(mFrameCnt % 400 - raindrop2_start[i]) / 3].draw(gl, 1.0f,
									1.0f, 1.0f, 1.0f);

						}
					}
				}
			}

			// frost
			if (getLoadedImageset() == WeatherConditions.D7_FLURRIES_SNOW.ordinal()
					|| getLoadedImageset() == WeatherConditions.D9_SLEET.ordinal()) {
				// Frost is a full-screen overlay for snow and sleet, rotated in landscape like the
				// other covers.
				gl.glLoadIdentity();
				gl.glTranslatef(0.0f, 0.0f, -20.3f);

				if (mfLandscape == 1f)
					gl.glScalef(0.65f, 1.05f, 0.0f);
				else {
					gl.glRotatef(90f, 0, 0, 1);
					gl.glScalef(1.1f, 1.75f, 0.0f);
				}
				frost.draw(gl, 1.0f, 1.0f, 1.0f, 1.0f);
			}

			// draw snow
			if (getLoadedImageset() == WeatherConditions.D7_FLURRIES_SNOW.ordinal()
					|| getLoadedImageset() == WeatherConditions.D9_SLEET.ordinal()) {
				// The first snow frame only scatters flakes and draws nothing. x spans -12..12 in
				// portrait and -28..28 in landscape, and y spans -8..8.
				if (bSnowOn) {

					for (int i = 0; i < n_snow1; i++) {
						if (mfLandscape == 1.0f)
							x_snow1[i] = (float) (Math.random() * 24) - 12.0f;
						else
							x_snow1[i] = (float) (Math.random() * 56) - 28.0f;
						y_snow1[i] = (float) (Math.random() * 16) - 8.0f;

						int scale1 = (int) (Math.random() * 100) % 2;
						if (scale1 == 0)
							scale_snow1[i] = 1.0f;
						else
							scale_snow1[i] = 0.5f;
					}

					for (int i = 0; i < n_snow2; i++) {
						if (mfLandscape == 1.0f)
							x_snow2[i] = (float) (Math.random() * 24) - 12.0f;
						else
							x_snow2[i] = (float) (Math.random() * 56) - 28.0f;
						y_snow2[i] = (float) (Math.random() * 16) - 8.0f;

						int scale2 = (int) (Math.random() * 100) % 3;
						if (scale2 == 0)
							scale_snow2[i] = 1.0f;
						else if (scale2 == 1)
							scale_snow2[i] = 0.7f;
						else if (scale2 == 2)
							scale_snow2[i] = 0.5f;

					}
					for (int i = 0; i < n_snow3; i++) {
						if (mfLandscape == 1.0f)
							x_snow3[i] = (float) (Math.random() * 24) - 12.0f;
						else
							x_snow3[i] = (float) (Math.random() * 56) - 28.0f;
						y_snow3[i] = (float) (Math.random() * 16) - 8.0f;

						int scale3 = (int) (Math.random() * 100) % 4;
						if (scale3 == 0)
							scale_snow3[i] = 1.0f;
						else if (scale3 == 1)
							scale_snow3[i] = 0.5f;
						else if (scale3 == 2)
							scale_snow3[i] = 0.3f;
						else if (scale3 == 3)
							scale_snow3[i] = 0.2f;
					}
					bSnowOn = false;
				} else {
					// Flakes in each layer fall at a fixed speed of 0.04, 0.02 or 0.01 per frame
					// and respawn at y = 9 with a new x once they pass -8. A layer-one flake takes
					// 17 / 0.04 = 425 frames to cross.
					for (int i = 0; i < n_snow1; i++) {
						if (y_snow1[i] < -8.0f) {
							if (mfLandscape == 1.0f)
								x_snow1[i] = (float) (Math.random() * 24) - 12.0f;
							else
								x_snow1[i] = (float) (Math.random() * 56) - 28.0f;
							y_snow1[i] = 9f;

							int scale1 = (int) (Math.random() * 100) % 2;
							if (scale1 == 0)
								scale_snow1[i] = 1.0f;
							else
								scale_snow1[i] = 0.5f;
						} else
							y_snow1[i] -= 0.04f;

						gl.glLoadIdentity();
						if (getLoadedImageset() == WeatherConditions.D9_SLEET.ordinal()) {
							gl.glTranslatef(x_snow1[i] + (1.5f - mOffset) * mScaleView * mfLandscape
									- 1.0f, y_snow1[i], -22.0f);
						} else
							gl.glTranslatef(x_snow1[i] + (1.5f - mOffset) * mScaleView * mfLandscape
									- 1.0f, y_snow1[i], -20.0f);
						gl.glRotatef(mFrameCnt * (0.1f + 0.125f), 0, 0, 1);
						// With many snows, the near-layer flakes are drawn at 0.08 instead of 0.1.
						if (mMainService.mbManySnows == false)
							gl.glScalef(scale_snow1[i] * 0.1f, scale_snow1[i] * 0.1f, 0.0f);
						else {

							gl.glScalef(scale_snow1[i] * 0.08f, scale_snow1[i] * 0.08f, 0.0f);

						}
						// Sleet draws its flakes at half brightness and slightly deeper (z -22
						// instead of -20).
						if (getLoadedImageset() == WeatherConditions.D9_SLEET.ordinal()) {
							snow1.draw(gl, scale_snow1[i] / 2.0f, scale_snow1[i] / 2.0f,
									scale_snow1[i] / 2.0f, scale_snow1[i] / 2.0f);
						} else
							snow1.draw(gl, scale_snow1[i], scale_snow1[i], scale_snow1[i],
									scale_snow1[i]);

					}
					for (int i = 0; i < n_snow2; i++) {
						if (y_snow2[i] < -8.0f) {
							if (mfLandscape == 1.0f)
								x_snow2[i] = (float) (Math.random() * 24) - 12.0f;
							else
								x_snow2[i] = (float) (Math.random() * 56) - 28.0f;
							y_snow2[i] = 9f;

							int scale2 = (int) (Math.random() * 100) % 3;
							if (scale2 == 0)
								scale_snow2[i] = 1.0f;
							else if (scale2 == 1)
								scale_snow2[i] = 0.7f;
							else if (scale2 == 2)
								scale_snow2[i] = 0.5f;
						} else
							y_snow2[i] -= 0.02f;

						gl.glLoadIdentity();
						if (getLoadedImageset() == WeatherConditions.D9_SLEET.ordinal()) {
							gl.glTranslatef(x_snow2[i] + (1.5f - mOffset) * mScaleView * mfLandscape
									- 1.0f, y_snow2[i], -22.5f);

							gl.glScalef(scale_snow2[i] * 0.02f, scale_snow2[i] * 0.02f, 0.0f);
							snow2.draw(gl, scale_snow2[i] / 2.0f, scale_snow2[i] / 2.0f,
									scale_snow2[i] / 2.0f, scale_snow2[i] / 2.0f);
						}

						else {
							gl.glTranslatef(x_snow2[i] + (1.5f - mOffset) * mScaleView * mfLandscape
									- 1.0f, y_snow2[i], -20.0f);

							gl.glScalef(scale_snow2[i] * 0.02f, scale_snow2[i] * 0.02f, 0.0f);
							snow2.draw(gl, scale_snow2[i], scale_snow2[i], scale_snow2[i],
									scale_snow2[i]);
						}

						// The larger snow4 flake is added only for indices whose bits in 0x111
						// give exactly 1. For example, i = 1, 3 and 5 qualify, while 16 and 17 do
						// not. It is drawn only for snow, not sleet, and only when mbManySnows is
						// set.
						if ((i & 0x111) == 1 && mMainService.mbManySnows) {
							gl.glLoadIdentity();
							if (getLoadedImageset() != WeatherConditions.D9_SLEET.ordinal()) {
								gl.glTranslatef(x_snow2[i] + (1.5f - mOffset) * mScaleView
										* mfLandscape - 1.0f, y_snow2[i] + 1.0f, -21.0f);

								gl.glScalef(0.35f, 0.35f, 0.0f);
								snow4.draw(gl, 0.8f, 0.8f, 0.8f, 0.8f);
							}

						}

					}

					for (int i = 0; i < n_snow3; i++) {
						if (y_snow3[i] < -8.0f) {
							if (mfLandscape == 1.0f)
								x_snow3[i] = (float) (Math.random() * 24) - 12.0f;
							else
								x_snow3[i] = (float) (Math.random() * 56) - 28.0f;
							y_snow3[i] = 9f;

							int scale3 = (int) (Math.random() * 100) % 4;
							if (scale3 == 0)
								scale_snow3[i] = 1.0f;
							else if (scale3 == 1)
								scale_snow3[i] = 0.5f;
							else if (scale3 == 2)
								scale_snow3[i] = 0.3f;
							else if (scale3 == 3)
								scale_snow3[i] = 0.2f;
						} else
							y_snow3[i] -= 0.01f;

						gl.glLoadIdentity();
						if (getLoadedImageset() == WeatherConditions.D9_SLEET.ordinal()) {
							gl.glTranslatef(x_snow3[i] + (1.5f - mOffset) * mScaleView * mfLandscape
									- 1.0f, y_snow3[i], -22.5f);

							gl.glScalef(scale_snow3[i] * 0.01f, scale_snow3[i] * 0.01f, 0.0f);
							snow3.draw(gl, scale_snow3[i] / 2.0f, scale_snow3[i] / 2.0f,
									scale_snow3[i] / 2.0f, scale_snow3[i] / 2.0f);
						} else {
							gl.glTranslatef(x_snow3[i] + (1.5f - mOffset) * mScaleView * mfLandscape
									- 1.0f, y_snow3[i], -20.0f);

							gl.glScalef(scale_snow3[i] * 0.01f, scale_snow3[i] * 0.01f, 0.0f);
							snow3.draw(gl, scale_snow3[i], scale_snow3[i], scale_snow3[i],
									scale_snow3[i]);
						}

					}
				}
			}
			// end of snow

			// draw lightning
			if (getLoadedImageset() == WeatherConditions.D6_THUNDERSTORMS.ordinal()) {
				// Forty bolts are reseeded per 400-frame cycle. Bolts larger than 0.75 are placed
				// higher, at y 8..11, than smaller ones at y 3..6.
				if (bThunderOn || (mFrameCnt % 400 == 0)) {
					for (int i = 0; i < 40; i++) {
						thunder_start[i] = (int) (Math.random() * 400);
						thunder_duration[i] = (int) (Math.random() * 15);
						thunder_num[i] = (int) (Math.random() * 100) % 3;// 0,1,2
						thunder_scale[i] = (float) (Math.random() * 0.5 + 0.5);// 0.5-1
						if (thunder_scale[i] > 0.75) // if large, must up
						{
							thunder_x[i] = (float) (Math.random() * 16 - 8);
							thunder_y[i] = (float) (Math.random() * 3 + 8);
						} else {
							thunder_x[i] = (float) (Math.random() * 16 - 8);
							thunder_y[i] = (float) (Math.random() * 3 + 3);
						}
					}
					// After a thunder load, four bolts are scheduled 5..15 frames from the current
					// cycle position, so lightning shows straight away.
					if (bThunderOn) {
						thunder_start[0] = mFrameCnt % 400 + 5;
						thunder_duration[0] = 10;
						thunder_num[0] = 2;
						thunder_scale[0] = 1.6f;
						thunder_x[0] = 2.0f;
						thunder_y[0] = 8.0f;
						thunder_start[1] = mFrameCnt % 400 + 15;
						thunder_duration[1] = 8;
						thunder_num[1] = 1;
						thunder_scale[1] = 1.2f;
						thunder_x[1] = -3.0f;
						thunder_y[1] = 8.0f;
						thunder_start[2] = mFrameCnt % 400 + 10;
						thunder_duration[2] = 8;
						thunder_num[2] = 3;
						thunder_scale[2] = 1.3f;
						thunder_x[2] = 3.0f;
						thunder_y[2] = 9.0f;
						thunder_start[3] = mFrameCnt % 400 + 8;
						thunder_duration[3] = 9;
						thunder_num[3] = 2;
						thunder_scale[3] = 2.0f;
						thunder_x[3] = 10.0f;
						thunder_y[3] = 10.0f;
					}
					bThunderOn = false;
				} else {			
					// Each bolt first triggers a full-screen sky flash for 8 frames, bright for
					// its first four frames and dim for the rest.
					for (int i = 0; i < 40; i++) {
						if (mFrameCnt % 400 > thunder_start[i] && mFrameCnt % 400 < thunder_start[i] + 8) // 8
						// frame
						// duration
						{
							if (mFrameCnt % 400 < thunder_start[i] + 4) {
								fAlpha = 0.8f + (float) Math.random() * 0.2f;
							} else {
								fAlpha = 0.2f + (float) Math.random() * 0.2f;
							}

							gl.glLoadIdentity();
							gl.glTranslatef(-0.5f + (1.5f - mOffset) * mScaleView, 0.0f, -19.0f);

							if (mfLandscape == 1.0f)
								gl.glScalef(1.5f, 1.2f, 0.0f);
							else {
								gl.glRotatef(90f, 0, 0, 1);
								gl.glScalef(1.5f, 2.5f, 0.0f);
							}
							sky_flash.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);

						}
						if (mFrameCnt % 400 > thunder_start[i]
								&& mFrameCnt % 400 < thunder_start[i] + thunder_duration[i]) {
							// Bolt alpha is brighter in the first half of its duration, and larger
							// bolts are brighter than smaller ones in both halves.
							if (mFrameCnt % 400 < thunder_start[i] + (thunder_duration[i] * 0.5)) {
								if (thunder_scale[i] > 0.75)
									fAlpha = 0.8f + (float) Math.random() * 0.2f;
								else
									fAlpha = 0.5f + (float) Math.random() * 0.2f;
							} else {
								if (thunder_scale[i] > 0.75)// large bolt
									fAlpha = 0.3f + (float) Math.random() * 0.2f;
								else
									fAlpha = 0.1f + (float) Math.random() * 0.2f;
							}
							gl.glLoadIdentity();
							gl.glTranslatef(thunder_x[i] + (1.5f - mOffset) * mScaleView,
									thunder_y[i], -26.0f);

							gl.glScalef(thunder_scale[i] * mfLandscape, thunder_scale[i], 0.0f);
							switch (thunder_num[i]) {
							case 0:
								lightning1.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);
								break;
							case 1:
								lightning2.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);
								break;
							case 2:
								lightning3.draw(gl, fAlpha, fAlpha, fAlpha, fAlpha);
								break;
							}

						}
					}
				}
			}

			// Last Drawing State of "Refresh Icon"
			gl.glLoadIdentity();
			// The refresh icon sits at a fixed spot near the camera with no parallax, and
			// onTouchEvent's hit area is matched to that spot.
			gl.glTranslatef(-2.7f, 5.1f, -14.0f);
			gl.glScalef(0.25f, 0.25f, 0.0f);

			// It spins at 4° per frame while a manual refresh is pending.
			if(!isRefreshDONE)
			{
				gl.glRotatef(mFrameCnt * (1.0f + 3.0f), 0f, 0f, 1f);
			}

			// The icon is drawn at half opacity when the full version is not available.
			float iconAlpha = 0.9f;
			if(!isFullversionSupported)
			{
				iconAlpha = 0.5f;
			}

			if(isRefresh_displayed)
				refreshIcon.draw(gl, iconAlpha, iconAlpha, iconAlpha, iconAlpha);
		}

		/**
		 * Releases GPU textures and particle arrays when the engine is destroyed. Each step runs
		 * only if its initialized check passes, so calling it twice is harmless.
		 */
		public void release() {

			// release everything here

			if(isImagesetInitialized())
			{
				deleteImages(mGl);
			}
						
			if(isMemInitialized())
			{
				deleteMem();
			}
			
			System.gc();
			
			long TotalMemory = Runtime.getRuntime().totalMemory();
			long JavaMemory = Runtime.getRuntime().totalMemory()- Runtime.getRuntime().freeMemory();
			Log.d(TAG, "Total: "+TotalMemory +" Java: "+ JavaMemory);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {

			// The previous rotation is saved before onSurfaceCreated replaces mOrientation, so the
			// two can be compared there.
			preOrientation = mOrientation;
			// The renderer needs the GL11Ext interface and throws if the context does not provide
			// it.
			if (gl instanceof GL11Ext == false) {
				throw new RuntimeException("GL11Ext not supported");
			}

			if (isPreview() == true) {
				mOffset = 1.25f;
			}

			// In landscape the horizontal scale becomes 1.95 and the parallax offset is reset to
			// 0.
			if (width < height) { // portrait

				mfLandscape = 1.0f;
			} else
			// landscape
			{

				mfLandscape = 1.95f;
				mOffset = 0.0f;
			}

			gl.glViewport(0, 0, width, height); // update viewport when rotating
			// the screen
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// A 45° perspective with planes at 0.1 and 40. Every layer is drawn between z = -14
			// and z = -30, inside that range.
			GLU.gluPerspective(gl, 45.0f, ((float) width) / height, 0.1f, 40.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);

			gl.glLoadIdentity();

			Log.e(TAG, "CHANGED mbSurfaceCreated: " + getSurfaceCreated()
					+ " \nOrientation: " + mOrientation + " w: " + width + " h:" + height);

			// Every surface change re-arms the current condition's one-shot flags, so particle
			// layouts are reseeded to fit the new size.
			if (mnCurWeather == WeatherConditions.D1_CLEAR.ordinal()) {
				bClearOn = true;
			}
			else if( mnCurWeather == WeatherConditions.D2_CLOUDY.ordinal() ||
					mnCurWeather == WeatherConditions.D3_DREARY.ordinal() ||
					mnCurWeather == WeatherConditions.D4_FOG.ordinal() )
				{}
			else if(mnCurWeather == WeatherConditions.D5_RAIN_SHOWERS.ordinal())
			{
				bRainOn = true;
			}
			else if(mnCurWeather == WeatherConditions.D6_THUNDERSTORMS.ordinal())
			{
				bThunderOn = true;
			}
			else if(mnCurWeather == WeatherConditions.D7_FLURRIES_SNOW.ordinal())
			{
				bSnowOn = true;
			}
			else if(mnCurWeather == WeatherConditions.D8_ICE_COLD.ordinal())
			{}
			else if(mnCurWeather == WeatherConditions.D9_SLEET.ordinal())
			{
				bRainOn = true;bSnowOn = true;
			}

		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Records the current rotation, which onSurfaceChanged later saves as the previous
			// one.
			WindowManager wm = (WindowManager) mMainService
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			mOrientation = display.getOrientation();

			// in case for orientation changes
			Log.d(TAG, "prev: " + preOrientation + " cur: " + mOrientation);

			// Records whether the context provides GL11.
			bGLES11 = (gl instanceof GL11);
			// Textures
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); // black screen
			gl.glShadeModel(GL10.GL_SMOOTH); // Enable Smooth Shading

			gl.glClearDepthf(30.0f); // Depth Buffer Setup
			gl.glEnable(GL10.GL_BLEND); // Texure BLEND
			gl.glDepthFunc(GL10.GL_LEQUAL); // The Type Of Depth Testing
			// (Less Or Equal)

			// Really Nice Perspective Calculations
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
			gl.glEnable(GL10.GL_POLYGON_SMOOTH_HINT);

			Log.d(TAG, "CREATED");

			// A preview with no refresh pending always starts from clear weather. Otherwise the
			// preview thread is stopped and the persisted condition is restored.
			if (isPreview() && (WalllpaperSetting.isRefreshNeeded()==false) )
			{
				mGl = gl;
				mnCurWeather = WeatherConditions.D1_CLEAR.ordinal();
			}

			else
			{
				if (mMainService.getEngine().mPreviewThread != null) {
					if (mMainService.getEngine().mPreviewThread.terminated == false) {
						Log.d(TAG, "onSurfaceCreated: Kill Thread");
						mMainService.getEngine().mPreviewThread.terminate();
					}
				}

				// Restores the last saved condition so a recreated surface resumes the same scene.
				mnCurWeather = mPref.getInt("last_weather_conditon_num",
						WeatherConditions.D1_CLEAR.ordinal());
				
				// enable check update when it is created by force
				mMainService.checkUpdate(true);
				
				// A texture reload is requested only when the orientation matches the one the
				// engine recorded in onResume.
				if (preOrientation == mMainService.mOrientation)
				{

					mMainService.setImageSetChange(true);
				}
			}
			// Arrays and holders are rebuilt here if an earlier release dropped them, before the
			// surface is marked as created.
			if(isMemInitialized()==false)
				initMem();
			
			if( isImagesetInitialized() == false)
				generateImages(WallpaperService.mContext);
			// Marks the surface as usable, and onSurfaceDestroyed clears it again.
			setSurfaceCreated(true); // Thread is allowed to access images after
			// this
		}

		public void onTouchEvent(MotionEvent e) {

			// refresh when the refresh icon area is touched
			if (isFullversionSupported && e.getX() < 200) {
				// Raw touch pixels below x 200 and y 250, with no density scaling, count as a
				// press on the refresh icon in the top-left corner. The press is honoured only in
				// the full version.
				if (e.getY() < 250) {
					try {
						onRefreshPressed();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		/**
		 * Each double tap, in the full version and outside preview and loading, shows the next
		 * condition and saves it. The order is clear, cloudy, dreary, fog, rain showers,
		 * thunderstorms, flurries/snow and sleet, and ice-cold is never chosen.
		 */
		public void onDoubleTouchEvent() {

			if (isEnableDoubleTab && isFullversionSupported) {
				if (isImageSetLoading() == false && isPreview() == false) {
					{
						{
							// mCntMode steps by 2 from 1, so after 15 it becomes 17 and wraps back
							// to 1 on the next tap. The even cases are never reached.
							if (mCntMode > 15) {
								mCntMode = 1;
							} else if (mCntMode < 1)
								mCntMode = 15;

							switch (mCntMode) {
							case 0:
							case 2:
							case 4:
							case 6:
							case 8:
							case 10:
							case 12:
							case 14:
								break;
							case 1:
								mnCurWeather = WeatherConditions.D1_CLEAR.ordinal();
								break;
							case 3:
								mnCurWeather = WeatherConditions.D2_CLOUDY.ordinal();
								break;
							case 5:
								mnCurWeather = WeatherConditions.D3_DREARY.ordinal();
								break;
							case 7:
								mnCurWeather = WeatherConditions.D4_FOG.ordinal();
								break;
							case 9:
								mnCurWeather = WeatherConditions.D5_RAIN_SHOWERS.ordinal();
								break;
							case 11:
								mnCurWeather = WeatherConditions.D6_THUNDERSTORMS.ordinal();
								break;
							case 13:
								mnCurWeather = WeatherConditions.D7_FLURRIES_SNOW.ordinal();
								break;
							case 15:
								mnCurWeather = WeatherConditions.D9_SLEET.ordinal();
								break;
							default:
								mnCurWeather = WeatherConditions.D1_CLEAR.ordinal();
								break;
							}

							// Because the mode always stays odd, this check always passes and
							// every double tap requests a reload.
							mCntMode += 2;
							if (mCntMode % 2 == 1) {
								mMainService.setImageSetChange(true);// only
								// for
								// weather
							}

							Log.d(TAG, "weather: " + WeatherConditions.values()[mnCurWeather]);
						}
					}

					// Persisting the choice means live mode restores it in onResume and
					// onSurfaceCreated until a fetch changes the condition.
					saveCurrentWeather();
				}
			}
		}
		/**
		 * Writes the shown condition and marks the last update as successful, so the time-tick
		 * receiver does not treat it as a failed fetch.
		 */
		private void saveCurrentWeather() {
			SharedPreferences.Editor editor = mPref.edit();
			try {
				editor.putInt("last_weather_conditon_num", mnCurWeather);
				editor.putBoolean("last_updated_result", true);

				editor.commit();
			} catch (Exception e) {
			}
		}
		/**
		 * Writes the service's static preview flag, which the engine and PreviewThread also read.
		 */
		public void setIsPreview(boolean bPreview) {

			mMainService.mbIsPreview = bPreview;
		}

		public boolean isPreview() {

			return mMainService.mbIsPreview;
		}

		/**
		 * Clears the surface flag so callers checking getSurfaceCreated know the GL surface is
		 * gone. The textures themselves are only freed in release.
		 */
		public void onSurfaceDestroyed(GL10 gl) {
			Log.d(TAG, "DESTROYED");
			setSurfaceCreated(false);
		}

	}
}
