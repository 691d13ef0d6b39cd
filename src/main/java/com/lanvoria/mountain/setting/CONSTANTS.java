/*
 * Holds shared string keys, package names, request codes and thresholds as compile-time constants.
 * Classes such as BillingActivity get them by implementing the interface, and
 * LanvoriaAppLinkPreference reads the package names by qualified reference.
 */
package com.lanvoria.mountain.setting;

public interface CONSTANTS {  
	public static final String PUMPKIN_FACE_KEY = "pumpkin_face";
	public static final String PUMPKIN_SOUND_KEY = "pumpkin_sound";
	public static final int BACKGROUND_KEY = 301;
	public static final String BACKGROUND_IMAGE_KEY = "background.jpg";
	public static final String MyPREFERENCES = "MyPrefs" ;
	public static final String PRODUCT_ID = "unlocking_halloween";
	public static final String APP_URL = "https://play.google.com/store/apps/details?id=com.lanvoria.chritmas";
	/**
	 * Despite the URL suffix, these three hold bare package names, which
	 * LanvoriaAppLinkPreference.launchApp appends to a store query to build a link.
	 */
	public static final String BIBLE_APP_URL = "com.lanvoria.wallpaper.bible";
	public static final String MIRROR_APP_URL = "com.lanvoria.mirror";
	public static final String NATURE_APP_URL = "com.lanvoria.wallpaper.night";
	public static final String FULL_VERSION_SUPPORTED = "full_version";

	public static final String PREF_KEY_NAME = "com.lanvoria";
	public static final int PLUS_ONE_REQUEST_CODE = 0;
	public static final int THRESHOLD_VALUE_FOR_AUTO_CHANGE = 2;
	public static final int THRESHOLD_VALUE_FOR_BG_SELECTION = 2;
	public static final int THRESHOLD_VALUE_FOR_WEATHER_SELECTION = 10;
	public static final int MIN_SIDE_LENGTH = 1024;
	/**
	 * Evaluates at compile time to 1048576, the pixel count of a 1024 by 1024 area.
	 */
	public static final int MAX_NUM_OF_PIXELS = 1024*1024;

	public static final String INMOBI_KEY = "YOUR_INMOBI_KEY";

}
